package io.evbenor.core.controllers
