/*
 * A mutable, serializable triple with public fields a, b and c. Equality and hash code compare all
 * three values and allow nulls, e.g. (1, null, x) equals (1, null, x).
 */
package daldanor.common.tuples;

import java.io.Serializable;
import java.util.Objects;

public class Tuple3<A, B, C> implements Serializable {

	private static final long serialVersionUID = 1L;

	public A a;
	public B b;
	public C c;

	public Tuple3() {
	}

	public Tuple3(A a, B b, C c) {
		this.a = a;
		this.b = b;
		this.c = c;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The check covers only the class, so equality depends only on the three values.
		if (!(obj instanceof Tuple3)) {
			return false;
		}
		Tuple3<?, ?, ?> o = (Tuple3<?, ?, ?>) obj;
		return Objects.equals(a, o.a) && Objects.equals(b, o.b) && Objects.equals(c, o.c);
	}

	@Override
	public int hashCode() {
		return Objects.hash(a, b, c);
	}

	@Override
	public String toString() {
		return "(" + a + ", " + b + ", " + c + ")";
	}
}
