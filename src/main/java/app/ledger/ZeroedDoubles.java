package app.ledger;

// Resets the single-element holders to zero
public final class ZeroedDoubles {
   /**
    * Each array needs at least one element, because only index 0 is written.
    */
   public ZeroedDoubles(double[] first, double[] second, double[] third, double[] fourth) {
      first[0] = 0.0;
      second[0] = 0.0;
      third[0] = 0.0;
      fourth[0] = 0.0;
   }
}
