package io.evbenor.core.platform
