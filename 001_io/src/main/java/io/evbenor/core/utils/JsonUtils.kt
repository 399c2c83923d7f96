/*
 * Converts untyped Kotlin values (maps, lists, arrays and primitives) into kotlinx.serialization
 * JSON trees and back, and converts those trees to and from UTF-8 byte strings. serializeAny and
 * the toJsonArray and toJsonObject extensions call each other recursively to build a tree.
 * deserialize, toKotlinMap and toKotlinList recurse in the other direction. Values with no JSON
 * form are dropped from their container instead of failing the whole conversion.
 */
package io.evbenor.core.utils

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8

internal object JsonUtils {
    /**
     * Serializes with this Json instance's settings to a string, then encodes that string as UTF-8
     * bytes.
     */
    fun Json.encodeToByteString(jsonElement: JsonElement): ByteString = encodeToString(JsonElement.serializer(), jsonElement).encodeUtf8()

    /**
     * Decodes the bytes as UTF-8 and then parses them, so malformed JSON makes parseToJsonElement
     * throw.
     */
    fun Json.decodeFromByteString(byteString: ByteString): JsonElement = parseToJsonElement(byteString.utf8())

    /**
     * Quoted values stay strings, so "42" in quotes returns String. Other values return the first
     * type that parses: true gives Boolean, 42 gives Int, 3000000000 gives Long and 1.5 gives
     * Double.
     */
    fun JsonPrimitive.getPrimitiveValue(): Any? =
        if (isString) {
            content
        } else {
            // Order matters: a double check before int or long would turn every whole number into
            // a Double.
            booleanOrNull
                ?: intOrNull
                ?: longOrNull
                ?: doubleOrNull
                ?: floatOrNull
                ?: try {
                    int.toUInt()
                } catch (e: NumberFormatException) {
                    null
                }
        }

    /**
     * Items that serializeAny cannot convert are skipped, so the array can be shorter than the
     * list. Null items become JSON null and are kept.
     */
    fun List<*>.toJsonArray(): JsonArray =
        buildJsonArray {
            this@toJsonArray.forEach { item ->
                serializeAny(item)?.let { element ->
                    add(element)
                }
            }
        }

    fun Array<*>.toJsonArray(): JsonArray =
        buildJsonArray {
            this@toJsonArray.forEach { item ->
                serializeAny(item)?.let { jsonElement ->
                    add(jsonElement)
                }
            }
        }

    /**
     * Entries whose key is not a String, or whose value cannot be converted, are left out of the
     * object.
     */
    fun Map<*, *>.toJsonObject(): JsonObject =
        buildJsonObject {
            this@toJsonObject.forEach { entry ->
                val key = entry.key as? String ?: return@forEach
                serializeAny(entry.value)?.let { put(key, it) }
            }
        }

    fun String.toJsonPrimitive(): JsonPrimitive = JsonPrimitive(this)

    fun Number.toJsonPrimitive(): JsonPrimitive = JsonPrimitive(this)

    fun Char.toJsonPrimitive(): JsonPrimitive = JsonPrimitive(this.toString())

    fun Boolean.toJsonPrimitive(): JsonPrimitive = JsonPrimitive(this)

    /**
     * A null input gives JsonNull, while an unsupported type such as a Set or a data class gives
     * Kotlin null. Containers use that null to drop the value. Any exception during conversion
     * also yields null.
     */
    fun serializeAny(data: Any?): JsonElement? =
        try {
            when (data) {
                null -> JsonNull
                is Map<*, *> -> data.toJsonObject()
                is List<*> -> data.toJsonArray()
                is Array<*> -> data.toJsonArray()
                is Boolean -> data.toJsonPrimitive()
                is String -> data.toJsonPrimitive()
                is Char -> data.toJsonPrimitive()
                is Number -> data.toJsonPrimitive()
                else -> null
            }
        } catch (e: Exception) {
            null
        }

    /**
     * Reverses serializeAny. JSON null becomes Kotlin null, objects become maps and arrays become
     * lists, and this recurses through nested content.
     */
    fun deserialize(jsonElement: JsonElement): Any? =
        when (jsonElement) {
            is JsonNull -> null
            is JsonPrimitive -> jsonElement.getPrimitiveValue()
            is JsonObject -> jsonElement.toKotlinMap()
            is JsonArray -> jsonElement.toKotlinList()
        }

    /**
     * Builds a new mutable map. Keys whose value is JSON null are kept, with null as their value.
     */
    fun JsonObject.toKotlinMap(): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        forEach { entry -> map[entry.key] = deserialize(entry.value) }
        return map
    }

    /**
     * Every element is kept, nulls included, so list indices match the JSON array.
     */
    fun JsonArray.toKotlinList(): List<Any?> {
        val list = mutableListOf<Any?>()
        forEach { jsonElement ->
            deserialize(jsonElement).let { obj ->
                list.add(obj)
            }
        }
        return list
    }
}
