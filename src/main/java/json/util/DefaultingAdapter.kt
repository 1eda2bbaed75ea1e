/*
 * Wraps another Moshi adapter so a value that fails to parse yields a fixed default instead of an
 * exception, while writing passes straight through. The factory serves one exact class and fetches
 * the wrapped adapter with nextAdapter, which skips this factory and so avoids wrapping itself.
 * Parsing tries a peeked copy of the stream first, then the real reader moves past the value.
 */
package json.util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

class DefaultingAdapter<T : Any>(
    private val mDelegate: JsonAdapter<T>,
    private val mDefaultValue: T?
) : JsonAdapter<T>() {
    // 解析失败时回退到默认值；原读取器总是跳过该值
    override fun fromJson(reader: JsonReader): T? {
        val peeked = reader.peekJson()
        val result = try {
            mDelegate.fromJson(peeked)
        } catch (e: Exception) {
            mDefaultValue
        } finally {
            peeked.close()
        }
        // Either way the real reader skips the value the copy read, or the next field would read
        // it again.
        reader.skipValue()
        return result
    }

    override fun toJson(writer: JsonWriter, value: T?) {
        mDelegate.toJson(writer, value)
    }

    companion object Factory {
        fun <T : Any> create(type: Class<T>, defaultValue: T?): JsonAdapter.Factory {
            return DefaultingFactory(type, defaultValue)
        }

        private class DefaultingFactory<T : Any>(
                private val type: Class<T>,
                private val defaultValue: T?
        ) : JsonAdapter.Factory {
            override fun create(requestedType: Type,
                                annotations: MutableSet<out Annotation>,
                                moshi: Moshi): JsonAdapter<*>? {
                // Matching is plain equality with the registered Class, so a parameterized type
                // such as a generic List never matches and is left to other factories.
                if (this.type != requestedType) return null
                val baseAdapter = moshi.nextAdapter<T>(this, this.type, annotations)
                return DefaultingAdapter(baseAdapter, defaultValue)
            }
        }
    }
}
