package oracle.jpub.mesg;

/**
 * A source of progress updates that observers can register with.
 */
public interface ProgressMaker
{
  void addProgressObserver(ProgressObserver observer);

  void updateProgress(int event, String subject);
}
