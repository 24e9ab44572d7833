package ru.priravik.update;

/**
 * A holder through which a method hands back a second result.
 */
public class Ref<T> {

	public T obj;

}
