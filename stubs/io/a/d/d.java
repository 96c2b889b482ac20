// Stands in for the Rx library's consumer type that the code knows as io.a.d.d.
package io.a.d;

public interface d<T> {
    void a(T t) throws Exception;
}
