package src.test.java.com.github.f4b6a3.uuid.util;

import org.junit.Test;

public class UuidValidatorTest {

    public UuidValidatorTest() {
        throw new Error("Unresolved compilation problems: \n\tThe declared package \"com.github.f4b6a3.uuid.util\" does not match the expected package \"src.test.java.com.github.f4b6a3.uuid.util\"\n\tThe import org cannot be resolved\n\tThe import org cannot be resolved\n\tThe import com cannot be resolved\n\tThe import com cannot be resolved\n\tImplicit super constructor Object() is undefined for default constructor. Must define an explicit constructor\n\tTest cannot be resolved to a type\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tThe method fail() is undefined for the type UuidValidatorTest\n\tInvalidUuidException cannot be resolved to a type\n\tTest cannot be resolved to a type\n\tString cannot be resolved to a type\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tThe method fail() is undefined for the type UuidValidatorTest\n\tInvalidUuidException cannot be resolved to a type\n");
    }

    @Test
    public void testIsValidBytes() {
        throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tThe method fail() is undefined for the type UuidValidatorTest\n\tInvalidUuidException cannot be resolved to a type\n");
    }

    @Test
    public void testIsValidString() {
        throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tString cannot be resolved to a type\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tUuidValidator cannot be resolved\n\tThe method fail() is undefined for the type UuidValidatorTest\n\tInvalidUuidException cannot be resolved to a type\n");
    }

}
