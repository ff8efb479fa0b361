/*
 * Stand-in for ImageViewEx (net.frakbot.imageviewex): the app's copy names the image-load listener
 * of ImageViewNext "n" (obfuscated); it is ImageViewNext.ImageLoadCompletionListener.
 */
package net.frakbot.imageviewex;

public interface n extends ImageViewNext.ImageLoadCompletionListener {
}
