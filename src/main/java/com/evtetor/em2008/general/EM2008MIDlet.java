package com.evtetor.em2008.general;

import app.ui.Attachment;
import app.ui.AppException;
import app.ui.ConfirmScreen;
import app.ui.EventXmlBuilder;
import app.ui.FeedParser;
import app.ui.FileMessageQueue;
import app.ui.GameListener;
import app.ui.GameSlot;
import app.ui.ImageCache;
import app.ui.LabeledValue;
import app.ui.LoadingScreen;
import app.ui.Localizer;
import app.ui.NavigationListener;
import app.ui.ContentListener;
import app.ui.RequestParams;
import app.ui.RequestQueue;
import app.ui.SmsController;
import app.ui.SmsSender;
import app.ui.TextSlots;
import app.ui.Team;
import app.ui.TournamentData;
import app.ui.XmlParser;

import com.evtetor.crcs.CrcsHttpPollMIDlet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Abstract MIDlet of the EM 2008 ticker application.
 */
public abstract class EM2008MIDlet extends CrcsHttpPollMIDlet {
	public Displayable pollingScreen;
	public Displayable pendingScreen;
	public Displayable currentScreen;
	private Displayable impressumScreen;
	public Displayable menuScreen;
	private Displayable confTab;
	private Displayable liveTab;
	private Displayable tableTab;
	public Displayable smsConfirmDialog;
	private Displayable errorScreen;
	private Displayable exitDialog;
	private Displayable groupsScreen;
	private Displayable matchesScreen;
	private Displayable newsScreen;
	private LabeledValue refreshRequest;
	private LabeledValue matchesRequest;
	private LabeledValue pollRequest;
	private LabeledValue liveRequest;
	private TournamentData settingsStore;
	private long startTime;
	private EventXmlBuilder requestBuilder;
	public RequestQueue scheduler;
	public FileMessageQueue fileQueue;
	public int connectionMode;
	public boolean firstLoad;
	private Vector pendingEvents;
	private SmsController smsController;
	private GameSlot[] currentMatches;
	private boolean newsReceived;
	private boolean eventReceived;
	private String appVersion;
	private String appToken;
	private boolean torMode;
	public static String [] tabTitles;
	public static boolean soundEnabled;
	
	public EM2008MIDlet() {
		startTime=System.currentTimeMillis();
		createSplashScreen(super.display);
	}
	
	public void startApp() {
		super.startApp();
		// Wait until four seconds have passed since the MIDlet was created.
		while ((System.currentTimeMillis() - startTime) < 4000) {
			try { Thread.sleep(200); } catch (Exception e) { }
		}
		currentScreen=menuScreen;
		super.display.setCurrent(menuScreen);
		// Startup always lands on the menu, and any pending screen is dropped.
		if (pendingScreen!=null) {
			pendingScreen=null;
		}
	}
	
	public void pauseApp() {
	}
	
	/**
	 * Stores the ID of the most recently applied feed event.
	 * 
	 * @param latest String numeric identifier of the latest feed item.
	 */
	public final void updateLatest(String latest) {
		// Do not accept events older than the current one.
		if (latestSequence != null && latestSequence.length() != 0 && Integer.parseInt(latest) <= Integer.parseInt(latestSequence)) return;
		super.updateLatest(latest);
		try {
			// Reuse a store that onPollComplete has already loaded in this batch; otherwise load a
			// fresh copy so the other stored fields are kept.
			if (settingsStore == null) {
				settingsStore = new TournamentData(super.strings);
				settingsStore.load();
			}
			settingsStore.text = latest;
			settingsStore.save();
			// Drop the store after saving so the next writer reloads the latest persisted state
			// instead of a stale copy.
			settingsStore = null;
		}
		catch (Exception e) { }
	}
	
	/**
	 * Event handler for the application's generic dialogs.
	 * 
	 * @param confirmed boolean answer chosen in the dialog; true exits the application or sends the SMS.
	 * @param code int identifier for the dialog and purpose.
	 */
	public final void handleDialogResult(boolean confirmed, int code) {
		// Handle a general implicit dialog used for error messages and informative texts.
		if (code == 1) {
			// Exit app for a true answer, otherwise return to the menu.
			if (confirmed) {
				destroyApp(true);
			}
			else {
				super.display.setCurrent(menuScreen);
			}
		}
		
		// Handle the explicit exit confirmation.
		if (code == 2) {
			if (confirmed) {
				destroyApp(true);
			}
			else {
				super.display.setCurrent(menuScreen);
			}
			// Send SMS for user login.
		}
		else if (code == 3) {
			// Declining the SMS or a failed start both show the failure message.
			if (confirmed) {
				try {
					SmsSender smsSender = new SmsSender(smsController);
					smsSender.start();
				}
				catch (Exception e) {
					showSmsResult(false);
				}
			}
			else {
				showSmsResult(false);
			}
		}
	}
	
	public abstract Displayable createNewsScreen(Display screen);
	
	public final void handleResponse(byte[] buffer, LabeledValue labeledObject) {
		// Only online mode (0) copies the first parsed response into the offline file queue.
		firstLoad=(connectionMode==0);
		// Check if there is enough space in the memory.
		Runtime instance = Runtime.getRuntime();
		// Under low memory, a response containing the table markup is not parsed at all. Its
		// events are marked as handled and the next request is queued directly: a poll for rank 3
		// (online mode only), otherwise a refresh.
		if (instance.freeMemory()<25000) {
			final String xml = new String(buffer);
			if (xml.toLowerCase().indexOf("class=\"tabelle\"")!=-1) {
				requestBuilder.markEvent(requestBuilder.getEventCount());
				if (labeledObject.rank==3) {
					if (connectionMode==0) {
						onFinished();
					}
				}
				else {
					onRefresh();
				}
				return;
			}
			else if (instance.freeMemory()<20000) {
				schedulePoll();
			}
			Thread.yield();
		}
		// Parsing clears the offline hint on the live tab; onPollAbort sets it again.
		if (liveTab instanceof NavigationListener) {
			((NavigationListener)liveTab).setOfflineHint(false);
		}
		super.handleResponse(buffer, labeledObject);
	}
	
	/**
	 * Handles an aborted poll by showing the network error screen.
	 */
	public final void onPollAbort() {
		// The error screen returns to the menu, and the polling screen is reset to the online
		// login request.
		errorScreen = createErrorScreen(super.display);
		if (errorScreen instanceof NavigationListener && errorScreen instanceof ContentListener) {
			if (currentScreen instanceof NavigationListener && currentScreen instanceof ContentListener) {
				((NavigationListener)currentScreen).setSelectedTab(0);
			}
			currentScreen = menuScreen;
			((NavigationListener)errorScreen).setSelectedTab(1);
			((NavigationListener)errorScreen).setSoftLeftScreen(menuScreen);
			((NavigationListener)errorScreen).setLoading(true);
			((ContentListener)errorScreen).addPage(new Team(super.strings.getString("error.known.net"), super.strings.getString("error.known.net.info")));
		}
		super.display.setCurrent(errorScreen);
		((LoadingScreen)pollingScreen).setPendingState(0, liveRequest);
		if (liveTab instanceof NavigationListener) {
			((NavigationListener)liveTab).setOfflineHint(true);
		}
	}
	
	/**
	 * Applies the events collected while parsing a response to the screens.
	 * 
	 * @param labeledObject LabeledValue request the response belongs to.
	 */
	public final void onPollComplete(LabeledValue labeledObject) {
		GameSlot primaryGame=null;
		// Apply pending event objects and update sub-menus.
		for (int i=0; i<this.pendingEvents.size(); i++) {
			Object item=pendingEvents.elementAt(i);
			if (item instanceof GameSlot) {
				// Handle new single match results, and take the last primary game to display.
				GameSlot game = (GameSlot)item;
				if (liveTab instanceof GameListener && confTab instanceof GameListener) {
					((GameListener)liveTab).showGame(game);
					if (game.primary==true) {
						primaryGame=game;
						((GameListener)confTab).showGame(game);
					}
				}
			}
			else if (item instanceof Team) {
				// Update empty match menu items for the last three tournament stages.
				Team stage = (Team)item;
				// Only stage entries with a count of 0 update the playoff menu or open the news
				// screen.
				if (stage.count==0 && matchesScreen instanceof ContentListener) {
					// Update the sub-menus for quarter-finals, semi-finals and final.
					if (stage.code.equals(super.strings.getString("matches.quarterfinals"))) {
						((ContentListener)matchesScreen).addGroup(stage);
					}
					else if (stage.code.equals(super.strings.getString("matches.semifinals"))) {
						((ContentListener)matchesScreen).addGroup(stage);
					}
					else if (stage.code.equals(super.strings.getString("matches.finals"))) {
						((ContentListener)matchesScreen).addGroup(stage);
					}
					// Show latest news with menu title.
					else if (stage.code.equals("news")) {
						if (currentScreen instanceof NavigationListener && currentScreen instanceof ContentListener) {
							((NavigationListener)currentScreen).setSelectedTab(1);
						}
						try {
							// Translate the code attribute set with a symbolic name into a real title.
							stage.code = super.strings.getString("event.news.head");
							newsScreen = createNewsScreen(super.display);
							((NavigationListener)newsScreen).setSoftLeftScreen(menuScreen);
							((NavigationListener)newsScreen).setSelectedTab(1);
							((NavigationListener)newsScreen).setLoading(true);
							((ContentListener)newsScreen).addPage(stage);
							newsReceived=true;
						}
						catch (Exception e) {
							logError("handleParsedEvetns: Failed to parse news:"+e);
						}
					}
				}
			}
			// Erneuere Gruppenliste.
			else if (item instanceof TextSlots) {
				if (tableTab instanceof ContentListener) {
					((ContentListener)tableTab).addTable((TextSlots)item);
				}
				// The store is loaded at most once per batch and saved once after the loop.
				if (settingsStore == null && item!=null) {
					settingsStore = new TournamentData(super.strings);
					settingsStore.load();
				}
				settingsStore.setGroup((TextSlots)item);
			}
			// Apply the game event to the live and conference tabs.
			else if (item instanceof RequestParams) {
				if (liveTab instanceof GameListener) {
					((GameListener)liveTab).applyEvent((RequestParams)item, labeledObject.rank==3);
				}
				if (confTab instanceof GameListener) {
					((GameListener)confTab).applyEvent((RequestParams)item, labeledObject.rank==3);
				}
				eventReceived=true;
				if (!this.torMode) {
					// Once a goal-type event is seen, torMode stays true until processSteps clears
					// it for the next response.
					this.torMode="tor".equals(((RequestParams)item).key.toLowerCase());
				}
			}
			else {
				logError("handleParsedEvents #"+i+" is a unknown event");
			}
		}
		// The screen only changes when a primary game arrived; news takes precedence over the live
		// tab.
		if (primaryGame!=null) {
			if (newsReceived) {
				// The news is shown once; later games go to the live tab.
				newsReceived=false;
				currentScreen=newsScreen;
				super.display.setCurrent(newsScreen);
				if (menuScreen instanceof ContentListener) {
					((ContentListener)menuScreen).addScreen(connectionMode==0 ? super.strings.getString("menu.goLive") : super.strings.getString("menu.goOffline"), newsScreen);
				}
			}
			else {
				super.display.setCurrent(liveTab);
				if (menuScreen instanceof ContentListener) {
					((ContentListener)menuScreen).addScreen(connectionMode==0 ? super.strings.getString("menu.goLive"):super.strings.getString("menu.goOffline"), liveTab);
				}
			}
			onRefresh();
		}
		if (settingsStore != null) {
			try { settingsStore.save(); }
			catch (Exception e) {
				logError("handleparsedEvents:Die Exception im rms: "+e.getClass()+": "+e.getMessage());
			}
			settingsStore=null;
		}
		
		// Play the sound for the received game events.
		if (eventReceived && labeledObject.rank==3) {
			if (torMode) {
				playSound("tor");
			}
			else {
				playSound("elfmeter");
			}
		}
	}

	/**
	 * Initializes the application state, creates the screens and presets the requests.
	 */
	public final void initialize() {
		super.initialize();
		newsReceived=false;
		currentMatches=new GameSlot[8];
		
		// Create the XML builder for the requests.
		requestBuilder = new EventXmlBuilder(super.serviceName, super.path, true);
		connectionMode=-1;
		appVersion = this.getAppProperty("MIDlet-Version");
		appToken = this.getAppProperty("tan");
		tabTitles = new String[3];
		tabTitles[0]= super.strings.getString("tab.live");
		tabTitles[1]= super.strings.getString("tab.conf");
		tabTitles[2]= super.strings.getString("tab.table");
		
		createScreens();
		
		// Create the offline message queue.
		fileQueue = new FileMessageQueue(this);
		// Close the file queue, if the Java runtime does not permit disk access.
		if (checkPermission("javax.microedition.io.Connector.file.read")!=1 || checkPermission("javax.microedition.io.Connector.file.write")!=1) {
			fileQueue.closed=true;
		}
		settingsStore=new TournamentData(super.strings);
		settingsStore.load();
		soundEnabled=settingsStore.enabled;
		
		// Restore the latest received sequence.
		super.latestSequence = settingsStore.text;
		
		// Create scorecard menu.
		Team finals;
		groupsScreen = createListScreen(display, -1);
		if (groupsScreen instanceof ContentListener) {
			((ContentListener)groupsScreen).addHeader(super.strings.getString("matches.preliminaryround"));
			((ContentListener)groupsScreen).setPageStep(2);
			((ContentListener)groupsScreen).addGroup(new Team(super.strings.getString("matches.groups.a"), super.strings.getString("matches.groups.a.matches"), 1));
			((ContentListener)groupsScreen).addGroup(new Team(super.strings.getString("matches.groups.b"), super.strings.getString("matches.groups.b.matches"), 1));
			((ContentListener)groupsScreen).addGroup((new Team(super.strings.getString("matches.groups.c"), super.strings.getString("matches.groups.c.matches"), 1)));
			((ContentListener)groupsScreen).addGroup(new Team(super.strings.getString("matches.groups.d"), super.strings.getString("matches.groups.d.matches"), 1));
		}
		
		matchesScreen = createListScreen(display, -1);
		if (matchesScreen instanceof ContentListener) {
			((ContentListener)matchesScreen).addHeader(super.strings.getString("matches.head"));
			((ContentListener)matchesScreen).addScreen(super.strings.getString("matches.groups"), groupsScreen);
			// Add placeholders for the tournament playoffs.
			finals = new Team(super.strings.getString("matches.quarterfinals"), super.strings.getString("matches.quarterfinals.info"),1);
			((ContentListener)matchesScreen).addPage(finals);
			finals = new Team(super.strings.getString("matches.semifinals"), super.strings.getString("matches.semifinals.info"), 1);
			((ContentListener)matchesScreen).addPage(finals);
			finals = new Team(super.strings.getString("matches.finals"), super.strings.getString("matches.finals.info"), 1);
			((ContentListener)matchesScreen).addPage(finals);
		}
		// The indices 0, 1 and 2 match the order of tabTitles.
		liveTab = createLiveTab(display, 0);
		confTab = createConfTab(display, 1);
		tableTab = createListScreen(display, 2);
		smsConfirmDialog = createDialog(display, -1);
		if (smsConfirmDialog instanceof ConfirmScreen) {
			((ConfirmScreen)smsConfirmDialog).setResultCode(1);
			((ConfirmScreen)smsConfirmDialog).setBodyText(super.strings.getString("confirmation.infotext"));
			((ConfirmScreen)smsConfirmDialog).setFooterText(super.strings.getString("confirmation.question"));
			((ConfirmScreen)smsConfirmDialog).setListener(this);
		}
		exitDialog = createDialog(display, -1);
		if (exitDialog instanceof ConfirmScreen) {
			((ConfirmScreen)exitDialog).setResultCode(2);
			((ConfirmScreen)exitDialog).setBodyText(super.strings.getString("confirmation.exitapp"));
			((ConfirmScreen)exitDialog).setFooterText(super.strings.getString("confirmation.question"));
			((ConfirmScreen)exitDialog).setSelectedButton(1);
			((ConfirmScreen)exitDialog).setListener(this);
		}
		pollingScreen = createPollingScreen(display, -1, super.connection);
		if (pollingScreen instanceof NavigationListener) {
			((NavigationListener)pollingScreen).setSoftLeftScreen(menuScreen);
		}
		impressumScreen = createListScreen(display, -1);
		if (impressumScreen instanceof ContentListener) {
			// The alternate Phonecorp text is used only when the "nokia" property equals "at".
			boolean hideNokiaInfo = !"at".equals(this.getAppProperty("nokia"));
			// The dpa-infocom entry is added unless the "dpaon" property equals "off".
			boolean hideDpaInfo = !"off".equals(this.getAppProperty("dpaon"));
			String aboutText = super.strings.getString("general.javaverified") + "\n" +
			super.strings.getString("general.applicationname") + "\n" +
			super.strings.getString("general.version")+ appVersion;
			((ContentListener)impressumScreen).addHeader(super.strings.getString("menu.impressum"));
			if (hideNokiaInfo) {
				((ContentListener)impressumScreen).addPage(new Team("Phonecorp", super.strings.getString("menu.impressum.nokia")));
			}
			else {
				((ContentListener)impressumScreen).addPage(new Team("Phonecorp", super.strings.getString("menu.impressum.nokiaat")));
			}
			((ContentListener)impressumScreen).addPage(new Team("Tickerworks", super.strings.getString("menu.impressum.evtetor")));
			if (hideDpaInfo) {
				((ContentListener)impressumScreen).addPage(new Team("dpa-infocom", super.strings.getString("menu.impressum.dpa-infocom")));
			}
			Team aboutBox = new Team(super.strings.getString("menu.impressum.about"), aboutText);
			aboutBox.image = ImageCache.loadImage("JavaPowered.png");
			((ContentListener)impressumScreen).addPage(aboutBox);
		}
		menuScreen = createListScreen(display, -2);
		if (menuScreen instanceof NavigationListener) {
			((NavigationListener)menuScreen).setSoftRightScreen(exitDialog);
		}
		if (menuScreen instanceof ContentListener) {
			((ContentListener)menuScreen).addHeader(super.strings.getString("general.greetings"));
			((ContentListener)menuScreen).addScreen(super.strings.getString("menu.goLive"), pollingScreen);
			// The offline entry appears only when the file queue has stored data to read.
			if (fileQueue.isReady()) {
				((ContentListener)menuScreen).addScreen(super.strings.getString("menu.goOffline"), pollingScreen);
			}
			((ContentListener)menuScreen).addScreen(super.strings.getString("menu.matches"), matchesScreen);
			((ContentListener)menuScreen).addPage(new Team(super.strings.getString("menu.help"), super.strings.getString("menu.help.s40_content"), 1));
			((ContentListener)menuScreen).addScreen(super.strings.getString("menu.impressum"), impressumScreen);
			// Label the sound item according to the current setting.
			((ContentListener)menuScreen).addPage(settingsStore.enabled ? new Team(super.strings.getString("menu.sound.off"), null, 1)
					: new Team(super.strings.getString("menu.sound.on"), null, 1));
		}
		// Links the tabs as a chain live, conf, table, with null at both ends.
		if (liveTab instanceof NavigationListener) {
			((NavigationListener)liveTab).setSideScreens(null, confTab);
			((NavigationListener)liveTab).setSoftLeftScreen(menuScreen);
			((NavigationListener)liveTab).setBusy(true);
		}
		if (confTab instanceof NavigationListener) {
			((NavigationListener)confTab).setSideScreens(liveTab, tableTab);
			((NavigationListener)confTab).setSoftLeftScreen(menuScreen);
		}
		if (tableTab instanceof NavigationListener) {
			((NavigationListener)tableTab).setSideScreens(confTab, null);
			((NavigationListener)tableTab).setSoftLeftScreen(menuScreen);
			((NavigationListener)tableTab).setMode(4);
		}
		if (tableTab instanceof ContentListener) {
			TextSlots[] groups = settingsStore.groups;
			Team [] results = settingsStore.teams;
			if (groups != null) {
				for (int i=0; i<groups.length; i++) {
					if (groups[i] != null) {
						((ContentListener)tableTab).addTable(groups[i]);
					}
				}
			}
			// settingsStore.teams must not be null here, unlike groups.
			for (int i=0; i<results.length; i++) {
				if (results[i] != null && results[i].count==0) {
					((ContentListener)tableTab).addPage(results[i]);
				}
			}
		}
		
		// Makes the first completed fetch refresh once, and makes onRefresh subscribe without a
		// match list until then.
		super.resumePending=true;
		
		// Preset request to go online.
		liveRequest = new LabeledValue(requestBuilder.buildAuthorize(appToken, latestSequence, appVersion), 0);
		// Preset request to get scorecard.
		matchesRequest = new LabeledValue(requestBuilder.buildServiceRequest(appToken, latestSequence), 1);
		// Released so later writers reload the store from persistence.
		settingsStore = null;
		// Create an object that controls the SMS order screen and later SMS submission.
		smsController = new SmsController(this);
		newsReceived=false;
		System.gc();
	}
	
	/**
	 * Clears the data collected for the previous response.
	 * 
	 * @param labeledObject LabeledValue request being processed.
	 */
	public final void processSteps(LabeledValue labeledObject) {
		// Clear the latest response results.
		eventReceived=torMode=false;
		pendingEvents = new Vector();
		super.processSteps(labeledObject);
	}
	
	/**
	 * Processes a single parsed part of a response according to its type.
	 * For EURO 2008 this may mean receiving a scorecard response or live game results/news.
	 * 
	 * @param stepCode int type of the parsed part.
	 * @param stepIndex int index of the parsed part, passed on to the feed parser.
	 */
	public final void onStep(int stepCode, int stepIndex) {
		GameSlot [] games;
		Team [] finals;
		switch (stepCode) {
			// Put the scorecard request to the engine queue.
			case 0:
				scheduler.enqueue(matchesRequest);
				if (pollingScreen instanceof LoadingScreen) {
					((LoadingScreen)pollingScreen).showText(super.strings.getString("Loading.matches"));
				}
				break;
				
			// Ask the user to confirm the login, optionally by sending an SMS.
			case 1:
				String infoText = super.strings.getString("confirmation.infotext");
				String footerText = super.strings.getString("confirmation.question");
				((ConfirmScreen)smsConfirmDialog).setResultCode(1);
				// Use the text sent by the server, if present.
				if (((FeedParser)super.response).authError!= null) {
					infoText = ((FeedParser)super.response).authError;
				}
				// Server text may hold a marker "{SMS,number,text}" after some leading text. For
				// example, "Please confirm {SMS,12345,GO}" gives body "Please confirm ", number
				// "12345" and SMS text "GO". A marker at index 0 is ignored, because the test is >
				// 0.
				if (infoText.indexOf("{SMS,")>0) {
					int xIndex=infoText.indexOf("{SMS,");
					String tempText = infoText.substring(0, xIndex);
					// The offset 5 is the length of "{SMS,". The marker needs a closing brace and
					// a comma after the number, otherwise substring throws.
					infoText=infoText.substring(xIndex+5, infoText.indexOf("}", xIndex+5));
					String num = infoText.substring(0, infoText.indexOf(","));
					String text = infoText.substring((infoText.indexOf(",")+1), infoText.length());
					infoText=tempText;
					Attachment smsData = new Attachment(num, text, "", 0, false);
					smsController.attachment=smsData;
					footerText = super.strings.getString("confirmation.smssend");
					((ConfirmScreen)smsConfirmDialog).setResultCode(3);
				}
				((ConfirmScreen)smsConfirmDialog).setBodyText(infoText);
				((ConfirmScreen)smsConfirmDialog).setFooterText(footerText);
				((ConfirmScreen)smsConfirmDialog).setSelectedButton(0);
				display.setCurrent(smsConfirmDialog);
				break;
				
			// Update all open matches.
			case 2:
				try {
					games = ((FeedParser)super.response).getLiveMatches(stepIndex);
					// The array has the feed's length, but at most eight entries are filled; later
					// slots stay null.
					currentMatches = new GameSlot[games.length];
					if (liveTab instanceof GameListener && confTab instanceof GameListener) {
						// Clears the event marker before the tabs are rebuilt from the new match
						// list.
						requestBuilder.markEvent(-1);
						((GameListener)liveTab).reset();
						((GameListener)confTab).reset();
						// The queue is reset only here, when a match list arrives, so the stored
						// offline data starts with the match list. Cases 4 to 6 only append.
						if (firstLoad) {
							fileQueue.reset();
							fileQueue.enqueueBytes(super.response.node.toString().getBytes());
							firstLoad=false;
						}
					}
					for (int i=0; i<8 && i<games.length; i++) {
						pendingEvents.addElement(games[i]);
						currentMatches[i]=games[i];
					}
					finals = ((FeedParser)super.response).getFinals(stepIndex);
					for (int i=0; i<finals.length; i++) {
						pendingEvents.addElement(finals[i]);
					}
				}
				catch (Exception e) {
					logError("postParseEvents(): received invalid game list, repeat request: " + e.getMessage());
					// Repeat the match panel lookup.
					scheduler.enqueue(matchesRequest);
				}
				break;
			case 3:
				break;
			case 4:
				try {
					if (firstLoad) {
						fileQueue.enqueueBytes(super.response.node.toString().getBytes());
						firstLoad=false;
					}
					pendingEvents.addElement(((FeedParser)super.response).getNewsItem(stepIndex));
					requestBuilder.markEvent(((FeedParser)super.response).lastId);
				}
				catch (Exception e) {
					logError("postParseEvents:invalid news received: " + e.getMessage());
				}
				break;
			case 5:
				try {
					if (firstLoad) {
						fileQueue.enqueueBytes(super.response.node.toString().getBytes());
						firstLoad=false;
					}
					pendingEvents.addElement(((FeedParser)super.response).getTable(stepIndex));
					requestBuilder.markEvent(((FeedParser)super.response).lastId);
				}
				catch (Exception e) {
					logError("postParseEvents: invalid table received: " + e.getMessage());
				}
				break;
			case 6:
				try {
					if (firstLoad) {
						fileQueue.enqueueBytes(super.response.node.toString().getBytes());
						firstLoad=false;
					}
					pendingEvents.addElement(((FeedParser)super.response).getEvent(stepIndex, Localizer.getInstance()));
					eventReceived=true;
				}
				catch (Exception e) {
					logError("postParseEvents: ignoring invalid game event: "+e.getMessage());
				}
				break;
			case 7:
				if (liveTab instanceof GameListener && confTab instanceof GameListener) {
					((GameListener)liveTab).reset();
					((GameListener)confTab).reset();
				}
				try {
					requestBuilder.markEvent(-1);
				}
				catch (Exception e) { }
				// Clears the reader state before the next poll.
				super.reader.reset();
				scheduleNextPoll();
				break;
			case 8:
				// Do nothing.
				break;
			default:
				logError("postParseEvents() ignoring unknown event type '"+stepCode+"'");
				break;
		}
	}
	
	/**
	 * Decides which request follows a parsed response.
	 * 
	 * @param labeledObject LabeledValue request the response belongs to.
	 * @param stepsNeeded int[] types of the parsed parts.
	 */
	public final void resolveState(LabeledValue labeledObject, int[] stepsNeeded) {
		// The decision uses only the type of the last part, and stepsNeeded must not be empty.
		// Offline mode always refreshes.
		if (shouldStop(stepsNeeded[stepsNeeded.length-1])) {
			if (connectionMode==1) {
				onRefresh();
			}
			else {
				// A five-part response refreshes after a subscribe request (rank 2); otherwise the
				// match poll follows.
				if (stepsNeeded.length==5) {
					if (labeledObject.rank==2) {
						onRefresh();
					}
					else {
						onFinished();
					}
				}
				// Refresh once after the first fetch.
				else if (super.resumePending) {
					super.resumePending=false;
					onRefresh();
				}
				// Poll at the end of a regular transmission.
				else {
					schedulePoll();
				}
			}
		}
	}
	
	/**
	 * Enqueues the poll request for the current matches.
	 */
	public final void onFinished() {
		// The request object is reused, but its label is rebuilt each time so it carries the
		// current latestSequence and matches.
		if (pollRequest==null) {
			pollRequest = new LabeledValue(
					requestBuilder.buildPoll(currentMatches, appToken, latestSequence, Integer.toString(5), true), 3);
		}
		else {
			pollRequest.label=requestBuilder.buildPoll(currentMatches, appToken, latestSequence, Integer.toString(5), true);
		}
		scheduler.enqueue(pollRequest);
	}
	
	/**
	 * Clears the busy state of the live tab and repaints the current canvas.
	 */
	public final void onFirstPoll() {
		if (liveTab instanceof NavigationListener) {
			((NavigationListener)liveTab).setBusy(false);
		}
		// Repaint the current screen.
		if (display.getCurrent() instanceof Canvas) {
			((Canvas)display.getCurrent()).repaint();
		}
	}
	
	/**
	 * Checks the type of the last parsed part of a response.
	 * 
	 * @param stepCode int type of the parsed part.
	 * @return boolean true if the type is 4, 5 or 6.
	 */
	public final boolean shouldStop(int stepCode) {
		switch (stepCode) {
			case 4:
			case 5:
			case 6:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Shows the result of sending the SMS.
	 * 
	 * @param success boolean false if the SMS has not been sent.
	 */
	public final void showSmsResult(boolean success) {
		((ConfirmScreen)this.smsConfirmDialog).setSelectedButton(0);
		((ConfirmScreen)this.smsConfirmDialog).setResultCode(2);
		((ConfirmScreen)this.smsConfirmDialog).setBodyText(success ? 
				super.strings.getString("confirmation.smssendsuccess") : super.strings.getString("confirmation.smssendfailed"));
		((ConfirmScreen)this.smsConfirmDialog).setFooterText(super.strings.getString("confirmation.question"));
		currentScreen=smsConfirmDialog;
		display.setCurrent(smsConfirmDialog);
		((LoadingScreen)pollingScreen).setPendingState(0, liveRequest);
	}
	
	/**
	 * Starts the ticker of matches in all possible views or updates the request with new timestamps.
	 */
	public final void onRefresh() {
		if (refreshRequest==null) {
			// While resumePending is set, the subscribe request carries no match list.
			if (super.resumePending) {
				refreshRequest = new LabeledValue(
					requestBuilder.buildSubscribe(null, appToken, latestSequence, Integer.toString(5), true), 2);
				}
			else {
					refreshRequest =
						new LabeledValue(requestBuilder.buildSubscribe(currentMatches, appToken, latestSequence, Integer.toString(5), true), 2);
			}
		}
		else {
			refreshRequest.label = (super.resumePending) ?
					requestBuilder.buildSubscribe(null, appToken, latestSequence, Integer.toString(5), true) : 
					requestBuilder.buildSubscribe(currentMatches, appToken, latestSequence, Integer.toString(5), true);
		}
		scheduler.enqueue(refreshRequest);
	}

	/**
	 * Sets the sound state and stores the current setting in the
	 * application's persistent store.
	 */
	public final void setSoundEnabled(boolean soundEnabled) {
		// The static flag changes at once; the stored value is loaded, updated and saved so the
		// other stored fields are kept.
		EM2008MIDlet.soundEnabled=soundEnabled;
		if (settingsStore==null) {
			settingsStore = new TournamentData(super.strings);
			settingsStore.load();
		}
		settingsStore.enabled=soundEnabled;
		settingsStore.save();
		settingsStore=null;
	}
	
	/**
	 * Switches to the desired receive mode.
	 * 
	 * @param connectionMode int 1 for offline mode, otherwise online mode.
	 */
	public final void setConnectionMode(int connectionMode) {
		// Setting the same mode again does nothing; initialize sets -1 so the first call always
		// switches.
		if (connectionMode==this.connectionMode) return;
		this.connectionMode=connectionMode;
		// Stop the poll timer.
		if (pollTask!=null) {
			// The timer is cancelled before the queue is swapped, so no pending poll runs on the
			// old queue.
			pollTask.cancel();
			pollScheduled=false;
		}
		// Offline mode reads from the local message queue.
		if (connectionMode==1) {
			// Offline mode takes its requests from the file queue instead of the network
			// connection.
			this.scheduler=this.fileQueue;
			if (this.pollingScreen instanceof LoadingScreen) {
				((LoadingScreen)this.pollingScreen).setPendingState(1, matchesRequest);
				((LoadingScreen)this.pollingScreen).setListener(this.fileQueue);
			}
		}
		// Online mode uses the network connection.
		else {
			this.scheduler=super.connection;
			super.initialized=false;
			if (menuScreen instanceof ContentListener) ((ContentListener)menuScreen).removeEntry(super.strings.getString("menu.goOffline"));
			if(liveTab instanceof NavigationListener) ((NavigationListener)liveTab).setBusy(true);
			if (this.pollingScreen instanceof LoadingScreen) {
				((LoadingScreen)this.pollingScreen).setPendingState(0, liveRequest);
				((LoadingScreen)this.pollingScreen).setListener(super.connection);
			}
		}
	}
	
	/**
	 * Parses a response into the feed parser.
	 * 
	 * @param buffer byte[] is encoded XML as an array of bytes
	 * @throws NullPointerException
	 * @throws IOException
	 * @throws AppException
	 */
	public final void parseResponse( byte [] buffer ) throws NullPointerException, IOException, AppException {
		// The parser is created once and then fed a new reader over each buffer.
		if (super.reader==null) {
			super.reader = new XmlParser(new InputStreamReader(new ByteArrayInputStream(buffer)));
		}
		else {
			super.reader.setReader(new InputStreamReader(new ByteArrayInputStream(buffer)));
		}
		try {
			if (super.response==null) {
				// The first response creates the FeedParser; later responses add their events to
				// the same instance.
				super.response = new FeedParser(super.reader.parseDocument());
				return;
			}
			super.response.parseEvents(super.reader.parseDocument());
		}
		catch (Exception e) {
			logError("Exception on parsing XML:" + e );
		}
	}
	
	/**
	 * Shows the splash screen until the menu is ready.
	 * 
	 * @param display Display instance to show the screen.
	 */
	public abstract void createSplashScreen(Display display);
	
	/**
	 * Creates the screens.
	 */
	public abstract void createScreens();
	
	public abstract void playSound(String stage);
	
	public abstract Displayable createLiveTab(Display display, int i);
	
	public abstract Displayable createConfTab(Display display, int i);
	
	public abstract Displayable createDialog(Display display, int i);
	
	public abstract Displayable createErrorScreen(Display display);
	
	public abstract Displayable createListScreen(Display display, int i);
	
	public abstract Displayable createPollingScreen(Display display, int i, RequestQueue connection);
}
