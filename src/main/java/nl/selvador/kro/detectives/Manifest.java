/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package nl.selvador.kro.detectives;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="nl.selvador.kro.detectives.permission.C2D_MESSAGE";
    }
}
