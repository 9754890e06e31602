/*
 * Lists three class discriminator modes; entries is built from values() by p5.b_2.a.
 */
package json;

public enum ClassDiscriminatorMode {
    NONE,
    ALL_JSON_OBJECTS,
    POLYMORPHIC;

    private static final p5.a_2 entries = p5.b_2.a(values());
}
