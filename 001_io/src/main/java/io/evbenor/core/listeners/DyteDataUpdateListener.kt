package io.evbenor.core.listeners

/** Registered through the client; no event reaches it yet. */
interface DyteDataUpdateListener
