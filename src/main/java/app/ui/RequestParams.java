package app.ui;

import com.evtetor.crcs.CrcsHttpPollMIDlet;

public final class RequestParams
{

  public String key;

  public String text;

  public String value;

  public String alias;

  public String message;

  public String target;

  public String code;

  public String address;

  public String actor;

  public int type;

  public RequestParams(String requestKey, Localizer context)
  {
    key = requestKey;
    CrcsHttpPollMIDlet.createStrings();
  }

  /**
   * Each setter ignores an empty string and keeps the previous value. A null argument throws
   * NullPointerException.
   */
  public final void setText(String text)
  {
    if (!text.equals(""))
      this.text = text;
  }

  public final void setType(int value)
  {
    // Zero likewise leaves type unchanged.
    if (value != 0)
      type = value;
  }

  public final void setCode(String what)
  {
    if (!what.equals(""))
      code = what;
  }

  public final void setTarget(String target)
  {
    if (!target.equals(""))
      this.target = target;
  }

  public final void setMessage(String message)
  {
    if (!message.equals(""))
      this.message = message;
  }

  public final void setAlias(String alias)
  {
    if (!alias.equals(""))
      this.alias = alias;
  }

  public final void validate(String src)
  {
    if (!src.equals(""))
      actor = src;
  }
}
