// Stand-in for BlurView (not served by any registry): the kind of object that would do the blurring.
package eightbitlab.com.blurview;

public interface BlurAlgorithm {
}
