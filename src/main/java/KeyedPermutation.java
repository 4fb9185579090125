/**
 * Undoes the keyed permutation the registration is written in: each full block of KEY.length
 * characters was reordered by KEY, and a shorter tail was left as it is.
 */
public final class KeyedPermutation
{

  private static final int[] KEY = {5, 2, 7, 0, 3, 6, 1, 4};

  public String unscramble(String scrambled)
  /**
   * Restores the characters' order.
   *
   * @param scrambled the registration as given
   * @return the plain registration, as long as the input
   */
  {
    if(scrambled == null) {
      return "";
    }
    char[] in = scrambled.toCharArray();
    char[] out = new char[in.length];
    int blocks = in.length - in.length % KEY.length;
    for(int i = 0; i < blocks; i++) {
      // scrambled position i holds the plain character at KEY[i] within its block
      out[i - i % KEY.length + KEY[i % KEY.length]] = in[i];
    }
    for(int i = blocks; i < in.length; i++) {
      out[i] = in[i];
    }
    return new String(out);
  }

}
