/*
 * Declares the app's cloud-to-device messaging permission name as a constant.
 */
package nl.selvador.kro.aaaui.application;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="nl.selvador.kro.detectives.permission.C2D_MESSAGE";
    }
}
