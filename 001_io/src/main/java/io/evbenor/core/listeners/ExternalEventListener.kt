/*
 * Empty marker that the chat, connection and stage listener interfaces extend.
 */
package io.evbenor.core.listeners

interface ExternalEventListener: EventListener
