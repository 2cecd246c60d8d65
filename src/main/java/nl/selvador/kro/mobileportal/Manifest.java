/*
 * Holds a C2D_MESSAGE permission name string for this package's code.
 */
package nl.selvador.kro.mobileportal;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="nl.selvador.kro.detectives.permission.C2D_MESSAGE";
    }
}
