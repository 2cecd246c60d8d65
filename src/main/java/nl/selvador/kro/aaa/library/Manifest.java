/*
 * Holds one custom permission name as a string constant for code to reference.
 */
package nl.selvador.kro.aaa.library;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="nl.selvador.kro.detectives.permission.C2D_MESSAGE";
    }
}
