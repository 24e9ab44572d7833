package com.priravik.driver.util;

/**
 * A holder that lets an inner class or a callee hand a value back.
 */
public class Ref<T> {

	public T obj;

}
