/*
 * A mutable, serializable pair with public fields a and b. Equality and hash code compare both
 * values and allow nulls, and toString prints, e.g., "(1, x)".
 */
package daldanor.common.tuples;

import java.io.Serializable;
import java.util.Objects;

public class Tuple2<A, B> implements Serializable {

	private static final long serialVersionUID = 1L;

	public A a;
	public B b;

	public Tuple2() {
	}

	public Tuple2(A a, B b) {
		this.a = a;
		this.b = b;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The generic types are erased, so any Tuple2 whose two values are equal counts as equal.
		if (!(obj instanceof Tuple2)) {
			return false;
		}
		Tuple2<?, ?> o = (Tuple2<?, ?>) obj;
		return Objects.equals(a, o.a) && Objects.equals(b, o.b);
	}

	@Override
	public int hashCode() {
		return Objects.hash(a, b);
	}

	@Override
	public String toString() {
		return "(" + a + ", " + b + ")";
	}
}
