/*
 * A mutable, serializable group of five values in public fields a to e. Equality and hash code
 * compare all five and allow nulls, and toString prints them in order inside parentheses.
 */
package daldanor.common.tuples;

import java.io.Serializable;
import java.util.Objects;

public class Tuple5<A, B, C, D, E> implements Serializable {

	private static final long serialVersionUID = 1L;

	public A a;
	public B b;
	public C c;
	public D d;
	public E e;

	public Tuple5() {
	}

	public Tuple5(A a, B b, C c, D d, E e) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.e = e;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Equality depends only on the five values, whatever generic types the tuples were
		// declared with.
		if (!(obj instanceof Tuple5)) {
			return false;
		}
		Tuple5<?, ?, ?, ?, ?> o = (Tuple5<?, ?, ?, ?, ?>) obj;
		return Objects.equals(a, o.a) && Objects.equals(b, o.b) && Objects.equals(c, o.c) && Objects.equals(d, o.d) && Objects.equals(e, o.e);
	}

	@Override
	public int hashCode() {
		return Objects.hash(a, b, c, d, e);
	}

	@Override
	public String toString() {
		return "(" + a + ", " + b + ", " + c + ", " + d + ", " + e + ")";
	}
}
