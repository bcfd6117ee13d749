/*
 * Holds the fields of one request under its key. Each setter ignores an empty string, so a value
 * once set is kept until a non-empty one replaces it, and a null argument throws from equals. The
 * constructor stores the key, calls createStrings and does not keep the context.
 */
package app.ui;

import com.evtetor.crcs.CrcsHttpPollMIDlet;

public final class RequestParams
{

  public String key;

  public String text;

  public String value;

  public String time;

  public String team;

  public String score;

  public String code;

  public String extra;

  public String actor;

  public int id;

  public RequestParams(String requestKey, Localizer context)
  {
    key = requestKey;
    CrcsHttpPollMIDlet.createStrings();
  }

  public final void setText(String text)
  {
    if (!text.equals(""))
      this.text = text;
  }

  public final void setId(int value)
  {
    // Zero likewise leaves id unchanged.
    if (value != 0)
      id = value;
  }

  public final void setCode(String what)
  {
    if (!what.equals(""))
      code = what;
  }

  public final void setScore(String score)
  {
    if (!score.equals(""))
      this.score = score;
  }

  public final void setTeam(String team)
  {
    if (!team.equals(""))
      this.team = team;
  }

  public final void setTime(String time)
  {
    if (!time.equals(""))
      this.time = time;
  }

  public final void setActor(String actor)
  {
    if (!actor.equals(""))
      this.actor = actor;
  }
}
