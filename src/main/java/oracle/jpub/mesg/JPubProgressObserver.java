/*
 * Prints each progress report as a percentage, then total, completed count, phase and item,
 * separated by tabs.
 */
package oracle.jpub.mesg;

/**
 *
 * reference implementation of progress observer
 */
public class JPubProgressObserver implements ProgressObserver
{

  public void observe(int completed, int total, String phase, String item)
  {
    int progress_in_percents = 0;
    // Guards a zero total; 3 of 8 gives 37 by integer division.
    if (total > 0) progress_in_percents = (completed*100)/total;
    System.out.println(progress_in_percents+"%\t "+
                       total+"\t"+completed+"\t"+phase+"\t"+item
                      );
  }
}
