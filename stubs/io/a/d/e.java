// Stands in for the Rx library's function type that the code knows as io.a.d.e.
package io.a.d;

public interface e<T, R> {
    R a(T t) throws Exception;
}
