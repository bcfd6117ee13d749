/*
 * Turns a parsed XML root into the objects the screens show: the constructor runs parseEvents,
 * which resets lastId, reloads the localized strings and hands the root to the inherited parser,
 * and only then fetches the Localizer. classifyEvent maps a packet type to a section number and,
 * along the way, raises lastId and copies authorization error text. Each getter takes an index
 * into the inherited events vector, returns null when it is out of range, and builds its result
 * from that element's children and attributes. The getters share the currentElement and childTypes
 * scratch fields, so neither holds a meaningful value between calls.
 */
package app.ui;

import com.evtetor.crcs.CrcsHttpPollMIDlet;

import java.util.Vector;

public final class FeedParser extends EventParser {
	/**
	 * Replaced on every parseEvents call; getFinals and getTable take their labels from it.
	 */
	private LocaleBundle strings;
	private XmlElement currentElement;
	private Vector childTypes;
	/**
	 * Assigned after the first parseEvents call has finished, so it is null while the
	 * constructor's parse runs.
	 */
	private Localizer formatter;
	/** Authorization error text sent by the server. */
	public String authError;
	/** Highest event id seen so far. */
	public int lastId;


	public FeedParser(XmlElement root) {
		super();
		parseEvents(root);
		formatter = Localizer.getInstance();
	}

	/**
	 * Partitions the event's children by their type attribute: live and top go to getLiveMatches,
	 * all others become stages here, one array slot per distinct type in first-seen order. For
	 * children typed viertelfinale, live, viertelfinale, halbfinale the result has two slots. Slot
	 * 0 gets the quarterfinal label as code and "S1\nT1\nS2\nT2" as name, where S is each START
	 * child's text and T its translated element text. A child without a type attribute makes the
	 * method throw.
	 */
	public final Team[] getFinals(int component) throws Exception {
		if (component < 0 || component > events.size() - 1) {
			return null;
		} else {
			currentElement = (XmlElement) events.elementAt(component);
			childTypes = currentElement.getChildren(); // temporarily store group types
			Vector tmpFinals = new Vector();
			int i;
			for (i = 0; i < childTypes.size(); i++) {
				currentElement = (XmlElement) childTypes.elementAt(i);
				if (currentElement != null && !"live".equals(currentElement.getAttribute("type")) &&
					!"top".equals(currentElement.getAttribute("type"))) {
					tmpFinals.addElement(currentElement);
				}
			}
			childTypes.removeAllElements();
			for (i = 0; i < tmpFinals.size(); i++) {
				String tmpType = ((XmlElement) tmpFinals.elementAt(i)).getAttribute("type");
				if (!childTypes.contains(tmpType)) {
					childTypes.addElement(tmpType); // find all different stages
				}
			}
			Team[] finalStages = new Team[childTypes.size()]; // create appropriately sized array for it

			for (i = 0; i < tmpFinals.size(); i++) {
				currentElement = (XmlElement) tmpFinals.elementAt(i);
				try {
					String finalType = currentElement.getAttribute("type");
					// The index into finalStages is looked up from the raw type, before the type
					// is replaced by its localized label.
					int stage = childTypes.indexOf(finalType);
					if (finalType.toLowerCase().equals("viertelfinale")) {
						finalType = strings.getString("matches.quarterfinals");
					} else if (finalType.toLowerCase().equals("halbfinale")) {
						finalType = strings.getString("matches.semifinals");
					} else if (finalType.toLowerCase().equals("finale")) {
						finalType = strings.getString("matches.finals");
					}
						if (finalStages[stage] == null) {
							finalStages[stage] = new Team();
							finalStages[stage].code = finalType;
							// For a "news" stage the name is the START text alone, with no
							// translated title line.
							if (finalType.toLowerCase().equals("news")) {
								finalStages[stage].name = currentElement.getChild("START").text;
							} else {
								finalStages[stage].name = currentElement.getChild("START").text +
									"\n" + formatter.translateTitle(currentElement.text);
							}
							finalStages[stage].count = 0;
						} else {
							finalStages[stage].name = finalStages[stage].name + "\n" + currentElement.getChild("START").text + "\n" + formatter.translateTitle(currentElement.text);
						}
				} catch (Exception e) {
					// The element is logged and skipped; its stage stays null in the array if no
					// element of that stage got as far as creating the Team.
					CrcsHttpPollMIDlet.logError("XMLParser.getFinals:" + e);
				}
			}
			return finalStages;
		}
	}

	/**
	 * The formatter parameter shadows the field and is what the new RequestParams receives. The
	 * class attribute and the extra and id children are required: a missing one, or an id that is
	 * not an integer, propagates as an exception.
	 */
	public final RequestParams getEvent(int index, Localizer formatter) throws Exception {
		if (index < 0 || index > events.size() - 1) {
			return null;
		} else {
			currentElement = (XmlElement) events.elementAt(index);
			RequestParams newEvent = new RequestParams(currentElement.getAttribute("class"), formatter);
			newEvent.setCode(currentElement.text.trim());
			newEvent.extra = currentElement.getChildText("extra").trim();
			newEvent.setId(Integer.parseInt(currentElement.getChildText("id")));
			// The remaining fields are optional: a missing child throws ChildNotFoundException,
			// which is swallowed, so that setter is simply not called.
			try {
				newEvent.setScore(currentElement.getChildText("score").trim());
			} catch (Exception e) {
			}
			try {
				newEvent.setTime(currentElement.getChildText("time").trim());
			} catch (Exception e) {
			}
			try {
				newEvent.setTeam(currentElement.getChildText("team").trim());
			} catch (Exception e) {
			}
			try {
				// The "by" child's text is stored through setText.
				newEvent.setText(currentElement.getChildText("by").trim());
			} catch (Exception e) {
			}
			try {
				newEvent.setActor(currentElement.getChildText("actor").trim());
			} catch (Exception e) {
			}
			return newEvent;
		}
	}

	/**
	 * Returns one GameSlot per child typed live or top, in document order, each with a starting
	 * score of "0:0". Top children are marked primary. A child without a START child or without a
	 * type attribute makes the whole call throw.
	 */
	public final GameSlot[] getLiveMatches(int component) throws Exception {
		if (component < 0 || component > events.size() - 1) {
			return null;
		} else {
			childTypes = ((XmlElement) events.elementAt(component)).getChildren(); // temporarily store group types
			int i;
			Vector liveMatches = new Vector();
			for (i = 0; i < childTypes.size(); i++) {
				currentElement = (XmlElement) childTypes.elementAt(i);
				if (currentElement != null && ("live".equals(currentElement.getAttribute("type")) ||
					"top".equals(currentElement.getAttribute("type")))) {
					liveMatches.addElement(currentElement);
				}
			}
			GameSlot[] games = new GameSlot[liveMatches.size()]; // create appropriately sized array for it

			for (i = 0; i < liveMatches.size(); i++) {
				currentElement = (XmlElement) liveMatches.elementAt(i);
				games[i] = new GameSlot(currentElement.text, currentElement.getChild("START").text, "0:0");
				if ("top".equals(currentElement.getAttribute("type"))) {
					games[i].primary = true;
				}
			}
			return games;
		}
	}

	/**
	 * Builds a Team from the headline and text children, passing 1 as the third argument; a
	 * missing child propagates ChildNotFoundException.
	 */
	public final Team getNewsItem(int index) throws Exception {
		if (index < 0 || index > events.size() - 1) {
			return null;
		} else {
			currentElement = (XmlElement) events.elementAt(index);
			return new Team(currentElement.getChildText("headline"), currentElement.getChildText("text"), 1);
		}
	}

	/**
	 * Reads the event's table child: the header combines the group label with the group attribute,
	 * and each team child adds one row in document order.
	 */
	public final TextSlots getTable(int index) throws Exception {
		if (index < 0 || index > events.size() - 1) {
			return null;
		} else {
			int currentRank = 1; // all teams before currentRank are ahead in the rankings
			XmlElement tableElement = ((XmlElement) events.elementAt(index)).getChild("table");
			TextSlots table = new TextSlots(strings.getString("table.group") + " " + tableElement.getAttribute("group"),
											   strings.getString("event.goals"),
											   strings.getString("table.points"));
			Vector teams = tableElement.getChildrenByName("team");
			XmlElement teamElement;
			for (int i = 0; i < teams.size(); i++) {
				teamElement = (XmlElement) teams.elementAt(i);
				try {
					// An unparsable rank is logged and the previous row's rank is reused. Ranks
					// "1", "x", "3" give 1, 1, 3, and an invalid first rank gives 1.
					currentRank = Integer.parseInt(teamElement.getAttribute("rank"));
				} catch (NumberFormatException nfe) {
					CrcsHttpPollMIDlet.logError("XMLParser.getTable: invalid team rank in XMLParser.getTables: '" +
						teamElement.getAttribute("rank") + "'");
				}
				table.addEntry(currentRank,
							   formatter.translateTeam(teamElement.text),
							   teamElement.getChildText("goals"),
							   teamElement.getChildText("points"), false);
			}
			return table;
		}
	}

	/**
	 * lastId restarts at 0 on every parse, but authError is not cleared here, so it keeps any
	 * value set by an earlier parse.
	 */
	public final void parseEvents(XmlElement root) {
		lastId = 0;
		strings = CrcsHttpPollMIDlet.createStrings();
		super.parseEvents(root);
	}

	/**
	 * Attach each child to the correct section
	 */
	public final int classifyEvent(String packetType, XmlElement xmlElement) {
		// Default 8 covers unknown types and authorizenack; news gives 4, tabelle 5, the listed
		// match events 6 and system 7. For news, tabelle and system a numeric id child only raises
		// lastId: ids 12 then 9 leave it at 12.
		int r = 8;
		int id;
		if ("news".equals(packetType)) {
			r = 4;
			try {
				// getChildText throws rather than returning null when the child is missing, so the
				// catch handles that case as well as non-numeric ids and a null element.
				if (xmlElement.getChildText("id") != null) {
					id = Integer.parseInt(xmlElement.getChildText("id"));
					if (id > lastId) {
						lastId = id;
					}
				}
			} catch (Exception e) {
			}
		} else if ("tabelle".equals(packetType)) {
			try {
				if (xmlElement.getChildText("id") != null) {
					id = Integer.parseInt(xmlElement.getChildText("id"));
					if (id > lastId) {
						lastId = id;
					}
				}
			} catch (Exception e) {
			}
			r = 5;
		} else if ("info".equals(packetType) || "anpfiff".equals(packetType) ||
				   "tor".equals(packetType) || "gelbe_karte".equals(packetType) ||
				   "rote_karte".equals(packetType) || "gelb_rote_karte".equals(packetType) ||
				   "abpfiff".equals(packetType) || "auswechslung".equals(packetType) ||
				   "elfmeter".equals(packetType)) {
			r = 6;
		} else if ("system".equals(packetType)) {
			try {
				if (xmlElement.getChildText("id") != null) {
					id = Integer.parseInt(xmlElement.getChildText("id"));
					if (id > lastId) {
						lastId = id;
					}
				}
			} catch (Exception e) {
			}
			r = 7;
		} else if ("authorizenack".equals(packetType)) {
			// With a null element or null text, authError keeps its previous value.
			if (xmlElement != null && xmlElement.text != null) {
				authError = xmlElement.text;
			}
			r = 8;
		}
		return r;
	}
}
