/*
 * Empty marker interface that ExternalEventListener extends to group listeners.
 */
package io.evbenor.core.listeners

interface EventListener
