package oracle.jpub.mesg;

/**
 * Counts the progress events of a run: TOTAL announces how many items will be published (the
 * subject is the number), and each DONE event completes one item (the subject is its name).
 */
public class Progress
{
  public static final int TOTAL = 1;
  public static final int DONE = 2;

  private int m_total;
  private int m_processed;
  private String m_state = "";
  private String m_subject = "";

  public void update(int event, String subject)
  {
    if (event == TOTAL)
    {
      m_total += Integer.parseInt(subject);
      m_state = "publishing";
      m_subject = "";
    }
    else if (event == DONE)
    {
      m_processed++;
      m_state = "published";
      m_subject = subject;
    }
  }

  public int getProcessedTypes()
  {
    return m_processed;
  }

  public int getTotalTypes()
  {
    return m_total;
  }

  public String getState()
  {
    return m_state;
  }

  public String getSubject()
  {
    return m_subject;
  }
}
