package oracle.jpub.mesg;

/**
 * Told of each progress update: items completed, items in all, the phase and the current item.
 */
public interface ProgressObserver
{
  void observe(int completed, int total, String phase, String item);
}
