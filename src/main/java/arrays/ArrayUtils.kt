package arrays

object ArrayUtils {

    /** true for a null or empty array */
    @JvmStatic
    fun isEmpty(array: Array<*>?): Boolean = array == null || array.isEmpty()
}
