/*
 * Holds one mutable static int, count, which starts at 3.
 */
package unnamed;

public class Constants {
    public static int count = 3;
}
