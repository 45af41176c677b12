/*
 * Runs the MIDlet's lifecycle and acts as the shared command and script entry point. startApp
 * either resumes the current screen or calls start. start builds the managers once, using a null
 * timer as the first-run flag, opens a server sync thread when online, and calls init to show
 * either the install page or the home URL. stop tears that state down in a fixed order and nulls
 * the timer so the next start rebuilds it. call dispatches script function names to screen
 * openers, logout, home and notification dialogs, while commandAction handles Exit and Back from
 * the error and info forms.
 */
package com.sc.mobile.app;

import java.util.Random;
import java.util.Timer;

import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

import unnamed.AdBanner;
import unnamed.Screen;
import unnamed.PagingScreen;
import unnamed.ServerMessageHandler;
import unnamed.MediaManager;
import unnamed.CacheLoader;
import unnamed.SyncClient;
import unnamed.CommandRunner;
import unnamed.ListPage;
import unnamed.Command;
import unnamed.PageHeader;
import unnamed.AppDisplay;
import unnamed.AppDisplayable;
import unnamed.DeviceFile;
import unnamed.OptionsManager;
import unnamed.CommandHandler;
import unnamed.Menu;
import unnamed.ScreenController;
import unnamed.ViewManager;
import unnamed.BluetoothManager;
import unnamed.CommandConstants;
import unnamed.UrlLauncher;
import unnamed.ResourceTable;
import unnamed.ScriptValue;
import unnamed.ContainerForm;
import unnamed.ArgumentList;
import unnamed.PageScreen;
import unnamed.NamedText;
import unnamed.Value;

public class SocioCell extends MIDlet implements CommandHandler, Value {

	public String appId = "sociocell";
	public String deviceId = "j2me";
	public String version = "0.9.8";
	
	public static byte TYPE_PROFILE = 0;
	public static byte TYPE_LOG = 1;
	public static byte TYPE_THING = 2;
	public static byte MODE_START = 0;
	public static byte MODE_PAUSED = 1;
	public static byte MODE_RUNNING = 2;
	public static String EOL;
	
	/**
	 * commandAction matches commands by identity with ==, so these shared instances must be reused
	 * rather than recreated with the same label.
	 */
	public static final Command COMM_GOTO = new Command("Click", Command.ITEM, 9);
	public static final Command COMM_MINIMIZE = new Command("Minimize", Command.BACK, 10);
	public static final Command COMM_EXIT = new Command("Exit", Command.EXIT, 9);
	public static final Command COMM_BACK = new Command("Back", Command.BACK, 2);
	public static final Command COMM_OK = new Command("OK", Command.OK, 1);
	public static final Command COMM_CANCEL = new Command("Cancel", Command.BACK, 2);
	public static final Command COMM_HOME = new Command("Home", Command.BACK, 5);
	public static final Command COMM_REFRESH = new Command("Refresh", Command.OK, 5);
	public static final Command COMM_TAKE_PHOTO = new Command("Take Photo", Command.OK, 1);
	public static final Command COMM_DEBUG = new Command("debug", Command.SCREEN, 1);
	public static final Command COMM_HACK = new Command("Hack", Command.SCREEN, 7);
	public static final Command COMM_RECORD = new Command("Record", Command.SCREEN, 5);
	public static final Command COMM_STOP = new Command("Stop", Command.SCREEN, 5);
	public static final Command COMM_PLAY = new Command("Play", Command.SCREEN, 5);
	public static final Command COMM_PAUSE = new Command("Pause", Command.SCREEN, 5);
	public static final Command COMM_POST = new Command("Post", Command.ITEM, 1);
	public static final Command COMM_PAGING_BACK = new Command("Back", Command.SCREEN, 2);
	public static final Command COMM_PAGING_NEXT = new Command("Next", Command.SCREEN, 1);
	public static final Command COMM_GO_AD = new Command("Follow Ad.", Command.SCREEN, 3);

	public Timer timer;
	public Random rand;
	public ViewManager viewManager;
	public ServerMessageHandler serverConnection;
	public ResourceTable responseInformer;
	public OptionsManager optionsManager;
	public BluetoothManager bluetoothManager;
	public Object gprsLock;
	public MediaManager mediaManager;
	
	/**
	 * Set by the constructor, so get() returns null until the MIDlet has been constructed.
	 */
	static SocioCell _instance;
	static final long GUID = -6102986535139048936L;

	private byte mode;
	public SocioCell appManager = this;
	private boolean background;
	public Menu menu;

	public static SocioCell get() {
		return _instance;
	}

	public SocioCell() {
		super();
		_instance = this;
	}

	public void destroyApp(boolean unconditional) {
		try { stop(); } catch(Exception e) { }
		this.notifyDestroyed();
	}

	public void pauseApp() {
		viewManager.lifecycle.paused = true;
		notifyPaused();
	}

	public void startApp() {
		// EOL is refreshed on every start and falls back to a newline when the platform gives no
		// line.separator property.
		if((EOL=System.getProperty("line.separator")) == null) {
			EOL = "\n";
		}
		// A non-null current screen means the app is resuming. An inactive screen is shown again
		// if createPage, called only in that case, returns a page; otherwise the screen gets
		// onEnter. Either way start is skipped, so existing state is kept.
		if(viewManager != null && viewManager.currentScreen != null) {
			if(!viewManager.currentScreen.isActive() && viewManager.currentScreen.createPage() != null) {
				viewManager.show(viewManager.currentScreen);
				return;
			} else {
				viewManager.currentScreen.onEnter();
				return;
			}
		}
		start();
	}
	
	public void setMenu(Screen screen) {
		if(menu == null) {
			// the menu is read from the device comm file; if it is not available yet, start loading it and give up for now
			DeviceFile file = mediaManager.openFile("smp:device://comm");
			// When the file is not open yet, a CacheLoader is started and this call adds nothing,
			// so the screen gets no menu commands until a later call finds the menu loaded.
			if(!file.isOpen()) {
				CacheLoader loader = new CacheLoader(file);
				loader.load();
				return;
			}
			menu = file.read();
		}
		// itemLabels and itemCommands are indexed together. Each command is created once and
		// cached, so every screen gets the same Command objects.
		for(int i = 0; i < menu.itemLabels.length; i++) {
			if(menu.itemCommands[i] == null)
				menu.itemCommands[i] = new Command(menu.itemLabels[i], Command.SCREEN, 5);
			screen.addCommand(menu.itemCommands[i]);
		}
	}
	
	public void init() {
		// A null username means no login yet, so the install page is shown instead of running the
		// home URL.
		if(optionsManager.getUsername() == null) {
			ScreenController.open(new PageHeader(null, "smp:sociocell://install/" + appId, "Hello"));
			return;
		}

		new CommandRunner(optionsManager.getHomeUrl(), null).run();
	}

	public void error(String msg, Throwable ex) {
		// ex must be non-null because its class and message are read. The form's listener is this
		// object, so Back and Exit reach commandAction.
		ContainerForm errorForm = new ContainerForm("Oooops!", CommandConstants.TITLE_STYLE);
		errorForm.addLabel(msg, CommandConstants.TEXT_STYLE);
		errorForm.addLabel(ex.getClass().getName(), CommandConstants.TEXT_STYLE);
		errorForm.addLabel(ex.getMessage(), CommandConstants.TEXT_STYLE);
		errorForm.addLabel(ex.toString(), CommandConstants.TEXT_STYLE);
		errorForm.addCommand(COMM_BACK);
		errorForm.addCommand(COMM_EXIT);
		errorForm.setListener(this);
		AppDisplay.getDisplay(this).setCurrent(errorForm);
	}

	public void info(String message) {
		ContainerForm infoForm = new ContainerForm("Server Message", CommandConstants.TITLE_STYLE);
		infoForm.addLabel(message, CommandConstants.TEXT_STYLE);
		infoForm.addCommand(COMM_BACK);
		infoForm.setListener(this);
		AppDisplay.getDisplay(this).setCurrent(infoForm);
	}

	public void stop() {
		// Nulling the timer makes the next start rebuild rand and the options, media and view
		// managers.
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		if(AdBanner.smallBanner != null) {
			AdBanner.smallBanner.destroy();
		}
		if(AdBanner.fixedBanner != null) {
			AdBanner.fixedBanner.destroy();
		}
		if(responseInformer != null) {
			responseInformer.table.clear();
		}
		if(optionsManager != null && optionsManager.isChanged()) {
			optionsManager.save();
		}
		if(optionsManager != null && optionsManager.isChanged()) {
			optionsManager.save();
		}
		if(serverConnection != null) {
			serverConnection.close();
		}
		if(mediaManager != null && mediaManager.store != null) {
			try {
				// Pending index changes are flushed before the record store closes. mediaManager
				// is nulled only if both steps succeed, and any failure is silently ignored.
				if(mediaManager.store.dirty) mediaManager.store.flushIndex();
				mediaManager.store.recordStore.closeRecordStore();
				mediaManager = null;
			} catch(Exception e) {
			}
		}
		serverConnection = null;
		bluetoothManager = null;
	}

	public void commandAction(Command command, AppDisplayable screen) {
		if(command == COMM_EXIT) {
			destroyApp(true);
		}
		else if(command == COMM_BACK) {
			// Back redisplays the current page unless it is a Screen that has been destroyed. In
			// that case the current screen's script handles back, or, with no current screen, the
			// app goes home. Other commands are ignored.
			if(!(viewManager.currentPage instanceof Screen) || !viewManager.currentPage.destroyed) {
				AppDisplay.getDisplay(this).setCurrent(viewManager.currentPage);
			} else {
				if(viewManager.currentScreen != null)
					viewManager.currentScreen.call("back", null);
				else goHome();
			}
		}
	}

	/**
	 * Returns true when nextInt is an exact multiple of one. With one of 4, the remainder lies in
	 * -3..3 and only 0 passes, about one call in four. A zero argument throws ArithmeticException.
	 */
	public boolean rand(int one) {
		if(rand.nextInt() % one == 0)
			return true;
		return false;
	}
	
	public void minimize() {
		AppDisplay.getDisplay(this).setCurrent((AppDisplayable)null);
	}

	public void start() {
		try {
			// A null timer marks a first run or a run after stop, so the core managers are built
			// only then.
			if(timer == null) {
				rand = new Random();
				timer = new Timer();
				optionsManager = new OptionsManager();
				mediaManager = new MediaManager();
				viewManager = new ViewManager();
			}
			
			// The profile header option is overwritten on every start.
			optionsManager.setOption("profile:header", "<div><a href='no'>one</a><a href='no'>two</a></div>");
			bluetoothManager = new BluetoothManager();
			responseInformer = new ResourceTable();
			// Any previous connection is closed first, so at most one is kept. A new one, with its
			// SyncClient worker on its own thread, is made only when online.
			if(serverConnection != null) {
				serverConnection.close();
				serverConnection = null;
			}
			if(optionsManager.isOnline()) {
				serverConnection = new ServerMessageHandler();
				serverConnection.worker = new SyncClient(serverConnection);
				new Thread(serverConnection.worker).start();
			}
			init();
		} catch(Exception e) {
			error("start app", e);
		}
	}

	public Value call(String function, Value value) {
		if("openTabs".equals(function)) {
			// An ArgumentList supplies the URL as element 0 and a back command number as element
			// 1, which is applied after the screen is opened. A plain value supplies only the URL.
			String url = value instanceof ArgumentList ? ((ArgumentList) value).elementValue(0).text : value.value().text;
			PageScreen screen = new PageScreen(viewManager.currentScreen, get().mediaManager.openFile(url), null);
			ScreenController.open(screen);
			if(value instanceof ArgumentList) screen.backCommand = ((ArgumentList) value).elementValue(1).number;
		} else if("openFeed".equals(function)) {
			// Works like openTabs, but element 1 is text parsed as the starting page index, so
			// non-numeric text throws NumberFormatException.
			String url = !(value instanceof ArgumentList) ? value.value().text : ((Value) ((ArgumentList) value).elements.elementAt(0)).value().text;
			PagingScreen screen = new PagingScreen(viewManager.currentScreen, get().mediaManager.openFile(url));
			ScreenController.open(screen);
			if(value instanceof ArgumentList) screen.pageIndex = Integer.parseInt(((Value) ((ArgumentList) value).elements.elementAt(1)).value().text);
		} else if("openList".equals(function)) {
			String url = value.value().text;
			ListPage feed = new ListPage(viewManager.currentScreen, get().mediaManager.openFile(url));
			ScreenController.open(feed);
		} else if("openScml".equals(function)) {
			String url = value.value().text;
			PageHeader content = new PageHeader(viewManager.currentScreen, get().mediaManager.openFile(url));
			ScreenController.open(content);
		} else if("bluetooth".equals(function)) {
			// Only bluetooth and options return a value; every other branch returns null.
			return bluetoothManager;
		} else if("logout".equals(function)) {
			optionsManager.logout(true);
		} else if("openHome".equals(function)) {
			goHome();
		} else if("options".equals(function)) {
			return optionsManager;
		} else if("system".equals(function)) {
			try {
				new UrlLauncher(this, value).start();
			} catch (Exception e) {
				error("platform request", e);
			}
		} else if("notifyTabs".equals(function) || "notifyScml".equals(function)) {
			// shows a modal notification page whose "View" link reopens the given target from the parent screen
			ScreenController front = viewManager.currentScreen;
			ScreenController parent = front;
			// If the front screen is paused, it is deactivated and the dialog is attached to its
			// parent instead.
			if(front != null) if(front.paused) {
				viewManager.currentScreen.deactivate();
				parent = viewManager.currentScreen.parentController;
			}
			String action = "notifyScml".equals(function) ? "openScml" : "openTabs";
			String addon = "";
			// value must be an ArgumentList of message, target and optional extra arguments.
			// Elements from index 2 on are appended as quoted arguments; for example, notifyScml
			// with ("Hi", "u", "a") yields a View link calling view.back().openScml("u", "a").
			for(int i = 2; i < ((ArgumentList) value).elements.size(); i++) {
				addon += ", \"" + ((ArgumentList) value).elementValue(i).text + "\"";
			}
			String html = "<html><p>" + ((ArgumentList) value).elementValue(0).text + "</p><p><a onclick='view.back()." + action + "(\"" + ((ArgumentList) value).elementValue(1).text + "\""+addon+")'>" + "View" + "</a> <a onclick='view.back()'>" + "Cancel" + "</a>" + "</p>" + "</html>";
			PageHeader page = new PageHeader(parent, new NamedText("notify", html), CommandConstants.DIALOG_STYLE);
			page.modal = true;
			viewManager.addScreen(page);
			// Vibration and the tone are best effort; failures are ignored so the dialog still
			// shows.
			try {
				AppDisplay.getDisplay(this).vibrator.vibrate(200);
			} catch(Exception e) {
			}
			try {
				Manager.playTone(69, 120, 60);
			} catch(Exception e) {
			}
		}
		return null;
	}

	public ScriptValue value() {
		return new ScriptValue("smp");
	}
	
	public void goHome() {
		ViewManager ui = viewManager;
		// Every stored screen whose isActive is false is deactivated, as is such a current screen.
		// The list is then cleared and init rebuilds the start page.
		for(int i = 0; i < ui.screens.size(); i++) {
			if(((ScreenController) ui.screens.elementAt(i)).isActive()) continue;
			((ScreenController)ui.screens.elementAt(i)).deactivate();
		}
		if(ui.currentScreen != null && !ui.currentScreen.isActive())
			ui.currentScreen.deactivate();
		ui.screens.removeAllElements();
		ui.currentScreen = null;
		init();
	}
}
