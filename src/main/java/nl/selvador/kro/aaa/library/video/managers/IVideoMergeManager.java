/*
 * Declares a single no-argument doMerge operation with no result.
 */
package nl.selvador.kro.aaa.library.video.managers;

public interface IVideoMergeManager {
    void doMerge();
}
