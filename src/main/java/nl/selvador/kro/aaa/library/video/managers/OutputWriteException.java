package nl.selvador.kro.aaa.library.video.managers;

// Thrown when writing downloaded data to the output file fails
public class OutputWriteException extends Exception {

}
