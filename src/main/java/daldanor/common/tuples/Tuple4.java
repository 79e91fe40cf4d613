/*
 * A mutable, serializable group of four values in public fields a to d. Equality and hash code
 * compare all four and allow nulls, and toString prints them in order, e.g. "(1, 2, 3, 4)".
 */
package daldanor.common.tuples;

import java.io.Serializable;
import java.util.Objects;

public class Tuple4<A, B, C, D> implements Serializable {

	private static final long serialVersionUID = 1L;

	public A a;
	public B b;
	public C c;
	public D d;

	public Tuple4() {
	}

	public Tuple4(A a, B b, C c, D d) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Equality depends only on the four values, because generic types are erased at run time.
		if (!(obj instanceof Tuple4)) {
			return false;
		}
		Tuple4<?, ?, ?, ?> o = (Tuple4<?, ?, ?, ?>) obj;
		return Objects.equals(a, o.a) && Objects.equals(b, o.b) && Objects.equals(c, o.c) && Objects.equals(d, o.d);
	}

	@Override
	public int hashCode() {
		return Objects.hash(a, b, c, d);
	}

	@Override
	public String toString() {
		return "(" + a + ", " + b + ", " + c + ", " + d + ")";
	}
}
