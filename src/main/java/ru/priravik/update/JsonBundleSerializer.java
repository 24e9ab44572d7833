/*
 * Gson adapter that converts JSON objects to Bundles and back, limited to value kinds a Bundle can
 * hold. deserialize maps each JSON member by its kind to a typed Bundle entry. Before storing an
 * array, it scans the whole array to infer one element type and omits the key if the elements
 * conflict. Nested objects recurse through the Gson context with the same type, which comes back
 * here when the adapter is registered for Bundle. serialize checks each value's runtime type in a
 * fixed order and omits values it cannot represent. Types are not preserved exactly: for example,
 * int and float values come back as long and double.
 */
package ru.priravik.update;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ru.priravik.generic.Log;

/** Сериализация Bundle в json и обратно. Поддреживается только тот набор данных, который может использоваться в Bundle! */
public class JsonBundleSerializer implements JsonDeserializer<Bundle>, JsonSerializer<Bundle> {
	/**
	 * Matches an optional sign followed by digits only, anchored at both ends; "12" and "-3"
	 * match, while "1.5" and "1e3" do not and are stored as double.
	 */
	private final static Pattern integerNumgerPattern = Pattern.compile("^[+-]?\\d\\d*$");
	
	@Override
	public Bundle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		Bundle bundle = null;
		// JSON null at the top level yields a null Bundle rather than an exception.
		if (isNull(json)) {
			//null
		} else if (json.isJsonObject()) {
			//бандл
			final JsonObject jsonObject = json.getAsJsonObject();
			final Set<Map.Entry<String, JsonElement>> jsonEntrySet = jsonObject.entrySet();
			bundle = new Bundle(jsonEntrySet.size());
			for (final Map.Entry<String, JsonElement> jsonEntry : jsonEntrySet) {
				final String key = jsonEntry.getKey();
				final JsonElement jsonElement = jsonEntry.getValue();
				if (isNull(jsonElement)) {
					// JSON null members are kept as null String entries, so the key still exists.
					bundle.putString(key, null);
				} else if (jsonElement.isJsonPrimitive()){
					//примитив
					final JsonPrimitive jsonPrimitive = jsonElement.getAsJsonPrimitive();
					if (jsonPrimitive.isBoolean()) {
						bundle.putBoolean(key, jsonPrimitive.getAsBoolean());
					} else {
						final String value = jsonPrimitive.getAsString();
						if (jsonPrimitive.isNumber()) {
							//строка, состоящая цифр
							if (integerNumgerPattern.matcher(value).find()) {
								bundle.putLong(key, jsonPrimitive.getAsLong());
							} else {
								bundle.putDouble(key, jsonPrimitive.getAsDouble());
							}
							
						} else {
							bundle.putString(key, value);
						}
					}
				} else if (jsonElement.isJsonArray()) {
					// A null type means no non-null element has been seen yet. NUMBER means only
					// integers short enough to sit in either a long or a double array.
					JsonArrayType jsonArrayType = null;
					final JsonArray jsonArray = jsonElement.getAsJsonArray();
					final int arraySize = jsonArray.size();
					// True means a conflict or an unsupported element was seen; the key is then
					// left out of the bundle entirely.
					boolean arrayTypeFound = false;
					for (int i = 0; i < arraySize; i++) {
						final JsonElement arrayJsonElement = jsonArray.get(i);
						if (!isNull(arrayJsonElement)) {
							if (arrayJsonElement.isJsonPrimitive()) {
								// Objects and primitives cannot share an array.
								if (jsonArrayType == JsonArrayType.OBJECT) {
									arrayTypeFound = true;
									break;
								}
								final JsonPrimitive jsonPrimitive = arrayJsonElement.getAsJsonPrimitive();
								if (jsonPrimitive.isString()) {
									if (jsonArrayType != null && jsonArrayType != JsonArrayType.STRING) {
										arrayTypeFound = true;
										break;
									}
									jsonArrayType = JsonArrayType.STRING;
								} else if (jsonPrimitive.isBoolean()) {
									if (jsonArrayType != null && jsonArrayType != JsonArrayType.BOOLEAN) {
										arrayTypeFound = true;
										break;
									}
									jsonArrayType = JsonArrayType.BOOLEAN;
								} else if (jsonPrimitive.isNumber()) {
									final String value = jsonPrimitive.getAsString();
									if (integerNumgerPattern.matcher(value).find()) {
										// A non-zero integer literal longer than 16 characters
										// forces LONG, which cannot mix with DOUBLE. So
										// [12345678901234567, 2.5] is omitted, while [1, 2.5] goes
										// NUMBER then DOUBLE and yields double[].
										if (jsonPrimitive.getAsLong() != 0 && value.length() > 16) {
											//проверка на совместимость числовых типов лона и дабла
											if (jsonArrayType != null 
													&& jsonArrayType != JsonArrayType.LONG
													&& jsonArrayType != JsonArrayType.NUMBER) {
												arrayTypeFound = true;
												break;
											}
											jsonArrayType = JsonArrayType.LONG;
										} else {
											// A short integer only sets NUMBER when nothing was
											// chosen yet; otherwise the current type is kept, so
											// [2.5, 1] stays DOUBLE.
											if (jsonArrayType == null) {
												jsonArrayType = JsonArrayType.NUMBER;
											}
										}
									} else {
										if (jsonArrayType != null 
												&& jsonArrayType != JsonArrayType.DOUBLE
												&& jsonArrayType != JsonArrayType.NUMBER) {
											arrayTypeFound = true;
											break;
										}
										jsonArrayType = JsonArrayType.DOUBLE;
									}
								} else {
									// A primitive that is none of string, boolean or number makes
									// the array unusable.
									Log.i(null, "unknown json array element type: " + jsonElement.getClass().getName());
									arrayTypeFound = true;
									break;
								}
							} else if (arrayJsonElement.isJsonArray()) {
								//ошибка, нет массива из массивов
								arrayTypeFound = true;
								break;
							} else if (arrayJsonElement.isJsonObject()) {
								if (jsonArrayType != null && jsonArrayType != JsonArrayType.OBJECT) {
									arrayTypeFound = true;
									break;
								}
								jsonArrayType = JsonArrayType.OBJECT;
							}
						}
					}
					if (!arrayTypeFound) {
						// Empty arrays, arrays of only nulls and object arrays all fall to the
						// Bundle[] branch. For example, [] becomes an empty Bundle[] and [null,
						// null] becomes two null Bundles.
						if (arraySize != 0 && jsonArrayType != null && jsonArrayType != JsonArrayType.OBJECT) {
							if (jsonArrayType == JsonArrayType.BOOLEAN) {
								final boolean[] booleanArray = new boolean[arraySize];
								for (int i = 0; i < arraySize; i++) {
									final JsonElement arrayJsonElement = jsonArray.get(i);
									if (isNull(arrayJsonElement)) {
										// In primitive arrays a null element becomes false, 0 or
										// null, so the array keeps its length.
										booleanArray[i] = false;
									} else {
										booleanArray[i] = arrayJsonElement.getAsBoolean();
									}
								}
								bundle.putBooleanArray(key, booleanArray);
							} else if (jsonArrayType == JsonArrayType.DOUBLE) {
								final double[] doubleArray = new double[arraySize];
								for (int i = 0; i < arraySize; i++) {
									final JsonElement arrayJsonElement = jsonArray.get(i);
									if (isNull(arrayJsonElement)) {
										doubleArray[i] = 0;
									} else {
										doubleArray[i] = arrayJsonElement.getAsDouble();
									}
								}
								bundle.putDoubleArray(key, doubleArray);
							} else if (jsonArrayType == JsonArrayType.LONG || jsonArrayType == JsonArrayType.NUMBER) {
								final long[] longArray = new long[arraySize];
								for (int i = 0; i < arraySize; i++) {
									final JsonElement arrayJsonElement = jsonArray.get(i);
									if (isNull(arrayJsonElement)) {
										longArray[i] = 0;
									} else {
										longArray[i] = arrayJsonElement.getAsLong();
									}
								}
								bundle.putLongArray(key, longArray);
							} else if (jsonArrayType == JsonArrayType.STRING) {
								final String[] stringArray = new String[arraySize];
								for (int i = 0; i < arraySize; i++) {
									final JsonElement arrayJsonElement = jsonArray.get(i);
									if (isNull(arrayJsonElement)) {
										stringArray[i] = null;
									} else {
										stringArray[i] = arrayJsonElement.getAsString();
									}
								}
								bundle.putStringArray(key, stringArray);
							}
						} else {
							final Bundle[] bundleArray = new Bundle[arraySize];
							for (int i = 0; i < arraySize; i++) {
								final JsonElement arrayJsonElement = jsonArray.get(i);
								if (isNull(arrayJsonElement)) {
									bundleArray[i] = null;
								} else {
									// Each object element is turned into a Bundle recursively.
									bundleArray[i] = (Bundle) context.deserialize(arrayJsonElement, typeOfT);
								}
							}
							// Stored as a Parcelable array, which serialize accepts back only when
							// every element is a Bundle.
							bundle.putParcelableArray(key, bundleArray);
						}
					}
				} else if (jsonElement.isJsonObject()) {
					//бандлу в бандле
					bundle.putBundle(key, (Bundle) context.deserialize(jsonElement, typeOfT));
				} else {
					// Anything else is logged and skipped without failing the whole conversion.
					Log.i(null, "unknown json element type: " + jsonElement.getClass().getName());
				}
			}
		} else if (json.isJsonPrimitive()) {
			// Only an object or null can become a Bundle; a top-level primitive or array is
			// rejected with JsonParseException.
			throw new JsonParseException("can not convert json primitive `" + json.getAsString() + "` to Bundle");
		} else if (json.isJsonArray()) {
			throw new JsonParseException("can not convert json array `" + json.getAsString() + "` to Bundle");
		} else {
			throw new JsonParseException("unknown json element type: " + json.getClass().getName() + ": `" + json.getAsString() + "`");
		}
		return bundle;
	}
	
	private static boolean isNull(final JsonElement json) {
		return json == null || json.isJsonNull();
	}
	
	@Override
	public JsonElement serialize(Bundle src, Type typeOfSrc, JsonSerializationContext context) {
		JsonElement jsonElement;
		// A null Bundle serializes to JSON null, mirroring deserialize.
		if (src == null) {
			jsonElement = JsonNull.INSTANCE;
		} else {
			final JsonObject jsonObject = new JsonObject();
			jsonElement = jsonObject;
			for (final String key : src.keySet()) {
				// Null keys are skipped because a JSON object needs a member name.
				if (key != null) {
					// A value that matches none of the checks below, such as a Serializable, is
					// omitted from the JSON.
					Object value = src.get(key);
					if (value == null) {
						// Written as JSON null, which deserialize turns back into a null String
						// entry.
						jsonObject.add(key, JsonNull.INSTANCE);
						continue;
					}
					// Boolean is tested before Number, and String before CharSequence; a Character
					// is written as a one-character JSON string.
					if (value instanceof Boolean) {
						jsonObject.addProperty(key, (Boolean) value);
						continue;
					}
					if (value instanceof Number) {
						// Any Number becomes a JSON number, so putInt 5 comes back through
						// deserialize as long 5.
						jsonObject.addProperty(key, (Number) value);
						continue;
					}
					if (value instanceof Character) {
						jsonObject.addProperty(key, (Character) value);
						continue;
					}
					if (value instanceof String) {
						jsonObject.addProperty(key, (String) value);
						continue;
					}
					if (value instanceof CharSequence) {
						jsonObject.addProperty(key, value.toString());
						continue;
					}
					if (value instanceof Bundle) {
						jsonObject.add(key, context.serialize(value, typeOfSrc));
						continue;
					}
					if (value instanceof boolean[]) {
						// Primitive arrays use Gson's default array form; on the way back, byte,
						// short and int arrays become long[], and float arrays become double[] or
						// long[] depending on their literals.
						jsonObject.add(key, context.serialize(value, boolean[].class)); 
						continue;
					}
					if (value instanceof byte[]) {
						jsonObject.add(key, context.serialize(value, byte[].class)); 
						continue;
					}
					if (value instanceof char[]) {
						jsonObject.add(key, context.serialize(value, char[].class)); 
						continue;
					}
					if (value instanceof double[]) {
						jsonObject.add(key, context.serialize(value, double[].class)); 
						continue;
					}
					if (value instanceof float[]) {
						jsonObject.add(key, context.serialize(value, float[].class)); 
						continue;
					}
					if (value instanceof int[]) {
						jsonObject.add(key, context.serialize(value, int[].class)); 
						continue;
					}
					if (value instanceof long[]) {
						jsonObject.add(key, context.serialize(value, long[].class)); 
						continue;
					}
					if (value instanceof short[]) {
						jsonObject.add(key, context.serialize(value, short[].class)); 
						continue;
					}
					if (value instanceof String[]) {
						jsonObject.add(key, context.serialize(value, String[].class)); 
						continue;
					}
					if (value instanceof CharSequence[]) {
						// Gson serializes these elements by their runtime type.
						jsonObject.add(key, context.serialize(value, CharSequence[].class)); 
						continue;
					}
					//массив Parcelable сериализуется, только если все элементы - Bundle
					if (value instanceof Parcelable[]) {
						final JsonArray jsonArray = new JsonArray();
						boolean arrayError = false;
						for (Parcelable parcelable : (Parcelable[]) value) {
							if (parcelable instanceof Bundle) {
								jsonArray.add(context.serialize(parcelable, typeOfSrc));
							} else {
								arrayError = true;
								break;
							}
						}
						// One non-Bundle element drops the whole key.
						if (!arrayError) {
							jsonObject.add(key, jsonArray);
						}
						continue;
					}
					if (value instanceof List<?>) {
						final JsonArray jsonArray = new JsonArray();
						final List<?> array = (List<?>) value;
						final int arraySize = array.size();
						for (int i = 0; i < arraySize; i++) {
							// List elements are serialized by Gson from their runtime type, not
							// through this Bundle adapter unless an element is a Bundle.
							jsonArray.add(context.serialize(array.get(i)));
						}
						jsonObject.add(key, jsonArray);
						continue;
					}
					// Written as a JSON object keyed by the decimal int keys, such as "7". Every
					// value must be a Bundle or null, otherwise the key is dropped; deserialize
					// reads it back as a nested Bundle with those string keys.
					if (value instanceof SparseArray<?>) {
						final JsonObject jsonSparseArray = new JsonObject();
						final SparseArray<?> array = (SparseArray<?>) value;
						final int arraySize = array.size();
						boolean arrayError = false;
						for (int i = 0; i < arraySize; i++) {
							final int anKey = array.keyAt(i);
							final Object v = array.get(anKey);
							if (v == null) {
								jsonSparseArray.add(String.valueOf(anKey), JsonNull.INSTANCE);
							} else {
								if (v instanceof Bundle) {
									jsonSparseArray.add(String.valueOf(anKey), context.serialize(v, typeOfSrc));
								} else {
									arrayError = true;
									break;
								}
							}
						}
						if (!arrayError) {
							jsonObject.add(key, jsonSparseArray);
						}
						continue;
					}
				}
			}
		}
		return jsonElement;
	}
	
	/**
	 * Element kinds inferred while scanning an array during deserialize; OBJECT leads to Bundle[].
	 */
	public static enum JsonArrayType {
		BOOLEAN, NUMBER, LONG, DOUBLE, OBJECT, STRING;
	}
}
