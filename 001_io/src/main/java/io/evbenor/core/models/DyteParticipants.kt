package io.evbenor.core.models
