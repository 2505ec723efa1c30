package com._1c.dmf.internal.migrationbuilder;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.function.Function;

import javax.annotation.Nullable;

/**
 * Вспомогательные функции для работы с функциональными интерфейсами
 *
 */
public class Functions {

	/**
	 * Преобразование результата вызов функции на другой тип
	 * 
	 * @param function Исходная функция
	 * @return Функция приводящая результат, полученный от {@code function} к нужному типу
	 */
	public static <T, R> Function<T, R> castResult(Function<T, ?> function) {
		Preconditions.checkNotNull(function, "function must not be null");
		// The cast to R is erased, so nothing is checked here. A wrong type fails with
		// ClassCastException where the caller uses the result.
		return (Function<T, R> & Serializable) t -> (R) function.apply(t);
	}
	
	/**
	 * Композиция двух функций {@link Function}
	 * 
	 * @param function Функция, применяемая первой
	 * @param postFunction Функция, применяемая второй
	 * @return {@link Function} результата применения двух функций
	 */
	public static <T, R, V> Function<T, V> compose(Function<T, R> function, Function<R, V> postFunction) {
		Preconditions.checkNotNull(function, "function must not be null");
		Preconditions.checkNotNull(postFunction, "postFunction must not be null");
		// Applies function first, then postFunction. The intersection cast makes the lambda
		// serializable, but it serializes only if both functions do.
		return (Function<T, V> & Serializable) t -> (postFunction.apply(function.apply(t)));
	}

	/**
	 * Получение {@link Function}, которая возвращает нужное значение в случае, если аргумент равен {@code null}
	 * 
	 * @param function Исходная функция
	 * @param defaultValue Значение по-умолчанию
	 * @return Обертка над функцией, которая возвращает значение по-умолчанию, когда аргумент равен {@code null}
	 */
	public static <T, R> Function<T, R> applyOrDefault(Function<T, R> function, final @Nullable R defaultValue) {
		Preconditions.checkNotNull(function, "function must not be null");
		// A null argument never reaches function. A null result from function is passed through
		// unchanged.
		return (Function<T, R> & Serializable) t -> (t != null ? function.apply(t) : defaultValue);
	}

}
