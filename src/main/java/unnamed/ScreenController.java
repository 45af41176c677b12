/*
 * Abstract base for one screen. It keeps the screen's children, named components, timers,
 * observers, script-bound commands and display state (state name, caption, title). Static helpers
 * open, hide, show and switch screens through the application's view manager. call answers script
 * statements by token, and commandAction maps user commands to navigation, scripts or menu
 * actions. Search helpers walk the root container and the children map to find components by name
 * or identity.
 */
package unnamed;

import com.sc.mobile.app.SocioCell;

import java.util.Vector;

/**
 * Base of all screen controllers: holds the components, commands and state of a screen
 * and answers the script calls made on it.
 */

public abstract class ScreenController
	implements CommandHandler, Lifecycle, Value {
    
    /**
     * Called on every switchScreen to build the page that becomes the current display.
     */
    public abstract Screen createPage();
    
    private String stateName;
    
    private String caption;
    
    private String title;
	
	/**
	 * Values may be components, child nodes or disposables; every reader checks the type before
	 * use.
	 */
	public AttributeMap children = new AttributeMap();
	
	public ScreenController parentController;
	
	public AttributeMap namedComponents = new AttributeMap();
	
	public AttributeMap observers = new AttributeMap();
	
	public AttributeMap timers = new AttributeMap();
	
	/**
	 * Maps a command object to script text run by commandAction.
	 */
	public AttributeMap commandMap = new AttributeMap();
	
	public boolean active = true;
	
	public boolean dirty;
	
	public boolean paused = false;
		
	/**
	 * Tears the screen down: state name and timers are cleared, each named component is destroyed
	 * (so every value there must be an ActionEvent), then children that are ActionEvents are
	 * destroyed and both maps are emptied.
	 */
	public void deactivate() {
		active = true;
		setStateName(null);
		timers.clear();
		Object namedValues[] = namedComponents.values();
		int k = namedValues.length;
		for(int i = 0; i < k; i++) {
			ActionEvent component = (ActionEvent)namedValues[i];
			component.destroy();
		}

		namedComponents.clear();
		Object childValues[] = children.values();
		int l = childValues.length;
		for(int j = 0; j < l; j++) {
			Object ui = childValues[j];
			if(ui instanceof ActionEvent) {
				ActionEvent uicomponent = (ActionEvent)ui;
				uicomponent.destroy();
			}
		}

		children.clear();
	}
	
	/**
	 * Disposes only children that implement Disposable and leaves the map itself intact.
	 */
	public void dispose() {
		Object[] childValues = children.values();
		for(int i = 0; i < childValues.length; i++) {
			if(childValues[i] instanceof Disposable) {
                ((Disposable) childValues[i]).dispose();
            }
		}
	}

	/**
	 * A null controller means there is no screen to go to, so the app returns home.
	 */
	public static void open(ScreenController controller) {
		if(controller != null) {
			SocioCell.get().viewManager.openScreen(controller);
		} else {
			SocioCell.get().goHome();
		}
	}
	
    public void setTitle(String text) {
        this.title=text;
    }
    
    public String getTitle() {
        return title;
    }
	
    public void setCaption(String s) {
        caption=s;
    }
    
    public String getCaption() {
        return caption;
    }
    
    public void setStateName(String s) {
        stateName=s;
    }
    
    public String getStateName() {
        return stateName;
    }
    
	public void onLoad(String key) {}
	
	public abstract void onEnter();
	
	public Container getRootContainer() {return null;}
	
	/**
	 * Returns null for an unknown name or a missing map.
	 */
	public final ActionEvent getComponent(String name) {
		if(namedComponents == null) {
			return null;
		} else {
			return (ActionEvent)namedComponents.get(name);
		}
	}
	
	public static void hide(ScreenController controller) {
		SocioCell.get().viewManager.hideScreen(controller);
	}
	
	public static void show(ChildNode component) {
		SocioCell.get().viewManager.showNode(component);
	}
	
	/**
	 * The new page is built and shown before the old screen is torn down; switching to the screen
	 * that is already current skips the teardown.
	 */
	public static void switchScreen(ScreenController controller) {
		ViewManager viewmanager = SocioCell.get().viewManager;
		viewmanager.currentPage = controller.createPage();
		AppDisplay.getDisplay(SocioCell.get().appManager).setCurrent(viewmanager.currentPage);
		ScreenController uicontroller = null;
		if(viewmanager.currentScreen != controller) {
			uicontroller = viewmanager.currentScreen;
		}
		viewmanager.currentScreen = controller;
		if(uicontroller != null) {
			uicontroller.deactivate();
			uicontroller.dispose();
			uicontroller.children.clear();
		}
	}

	/**
	 * Dispatches one script statement; close and back return the parent (or go home), the two find
	 * tokens return a Dispatcher, and every other branch returns a ScriptValue holding null.
	 */
	public Value call(String token, Value args) {
		
		if("close".equals(token) || "back".equals(token)) {
			if(parentController != null) {
				open(parentController);
				return parentController;
			} else {
				SocioCell.get().goHome();
				return new ScriptValue("void");
			}
		} else if("refresh".equals(token)) {
			show(new DeferredTask(this));
		} else if("reload".equals(token)) {
			show(new DeferredTask(this, false));
		} else if("findById".equals(token) ) {
			return new Dispatcher(getComponent(args.value().text));
		} else if("findCommand".equals(token)) {
			return new Dispatcher((ChildNode)children.get(args.value().text));
		} else if("openTabs".equals(token)) {
			// The argument is either a single URL value or a list whose first element is the URL
			// and whose second gives the back command number.
			String tabsurl = args instanceof ArgumentList?((ArgumentList)args).elementValue(0).text:args.value().text;
			PageScreen tab = new PageScreen(this, SocioCell.get().mediaManager.openFile(tabsurl), null);
			open(tab);
			if(args instanceof ArgumentList) {
				tab.backCommand = ((ArgumentList)args).elementValue(1).number;
			}
		} else if("openFeed".equals(token)) {
			String tabsurl = !(args instanceof ArgumentList)?args.value().text:((Value)((ArgumentList)args).elements.elementAt(0)).value().text;
            PagingScreen feed = new PagingScreen(this, SocioCell.get().mediaManager.openFile(tabsurl));
			open(feed);
			if(args instanceof ArgumentList) {
				// The second list element must be decimal text, or Integer.parseInt throws.
				feed.pageIndex = Integer.parseInt(((Value)((ArgumentList)args).elements.elementAt(1)).value().text);
			}
		} else if("openList".equals(token) ) {
			open(new ListPage(this, SocioCell.get().mediaManager.openFile(args.value().text)));
		} else if("openScml".equals(token)) {
			open(new PageHeader(this, SocioCell.get().mediaManager.openFile(args.value().text)));
		} else if("open".equals(token) && getRootContainer() != null) {
			show(new ScreenLoader(this, new CacheLoader(args.value().text), getRootContainer()));
		} else if ("setState".equals(token)) {
            // State, caption and title (list elements 0 to 2) are set only when the root has a
            // load handler or no state is set yet, and that handler is then fired; this branch
            // needs a non-null root container.
            if(getRootContainer().getAttribute("load") != null || getStateName() == null) {
                setStateName(((ArgumentList)args).elementValue(0).text);
                setCaption(((ArgumentList)args).elementValue(1).text);
                setTitle(((ArgumentList)args).elementValue(2).text);
                if(getRootContainer().getAttribute("load") != null) {
                    getRootContainer().fireEvent("load");
                }
            }
        } else if("cache".equals(token)) {
            new CacheLoader(this,  args.value().text).start();
		} else {
			// Unknown tokens are reported as errors, and the call still returns the null
			// ScriptValue.
			SocioCell.get().appManager.error("addon", new Exception("statement " + token + " is unknown"));
		}
		return new ScriptValue(null);
	}

	public ScriptValue value() {
		return new ScriptValue("null");
	}
    
    
	/**
	 * Branch order decides meaning: COMM_BACK goes to the parent only when one exists, otherwise
	 * it reaches the later branch that goes home, and commands in commandMap are checked before
	 * the ad command and the menu fallback.
	 */
	public void commandAction(Command command, AppDisplayable display) {
		if(command == SocioCell.COMM_BACK && parentController != null) {
			call("back", null);
		} else if(command == SocioCell.COMM_HACK) {
			open(new PageHeader(this, "smp:mobile://hack", "hack"));
		} else if(command == SocioCell.COMM_DEBUG) {
			LogScreen.showLog(AppDisplay.getDisplay(SocioCell.get()));
		} else if(command == SocioCell.COMM_BACK || command == SocioCell.COMM_HOME) {
			SocioCell.get().goHome();
		} else if(command == SocioCell.COMM_REFRESH) {
			show(new DeferredTask(this));
		} else if(command == SocioCell.COMM_EXIT) {
			SocioCell.get().destroyApp(true);
		} else if(command == SocioCell.COMM_MINIMIZE) {
            SocioCell.get().minimize();
		} else if(commandMap.containsKey(command)) {
			try {
				// Exceptions raised by the bound script are caught and ignored, so a failing
				// command leaves the screen unchanged.
				new CommandRunner((String)commandMap.get(command), this).run().value();
			} catch (Exception e) {
			}
		} else if(command == SocioCell.COMM_GO_AD) {
			String adUrl = null;
			if(display instanceof Screen) {
				Screen menubox = (Screen)display;
				if(menubox.footer != null) {
					// The ad URL comes from the footer's "ad" attribute and is passed to the
					// application's "system" call; without a Screen or footer nothing happens.
					adUrl = (String)((Screen)display).footer.getAttribute("ad");
				}
			}
			if(adUrl != null) {
				SocioCell.get().call("system", new ScriptValue(adUrl));
			}
		} else {
			Menu menuInfo = SocioCell.get().menu;
			// Menu items are matched by object identity against their commands, and every matching
			// item's action is run.
			for(int i = 0; menuInfo != null && i < menuInfo.itemLabels.length; i++) {
				if(command == menuInfo.itemCommands[i]) {
					new CommandRunner(menuInfo.itemActions[i], this).run();
				}
			}
		}
	}	
	
	
	/*
	 * collects, depth first, every component whose name attribute equals the token
	 */
	
	private void collectByName(ActionEvent component, String token, Vector bucket) {
		// The token must be non-null; a component without a name attribute never matches.
		if(token.equals(component.getAttribute("name"))) {
			bucket.addElement(component);
		}
        
		// Only containers are walked.
		if(component instanceof Container) {
			for(int i = 0; i < ((Container)component).getChildCount(); i++) {
				collectByName(((Container)component).getChild(i), token, bucket);
			}
		}
	}
    
	/**
	 * The root tree is searched first, then each child component, so a component reachable both
	 * ways is added twice; a non-null root container is needed.
	 */
	public final Vector findAllByName(String token) {
		Vector bucket = new Vector();
		collectByName(getRootContainer(), token, bucket);
		Object childValues[] = children.values();
		int j = childValues.length;
		for(int i = 0; i < j; i++) {
			Object child = childValues[i];
			if(child instanceof ActionEvent) {
				collectByName((ActionEvent)child, token, bucket);
			}
		}
		return bucket;
	}
	
	
	public final boolean isActive() {
		return active;
	}
	
	/**
	 * Returns the active flag, the same value isActive gives.
	 */
	public boolean isExpired() {
		return active;
	}
	
	
	/**
	 * Fast path: a component whose id maps back to itself in namedComponents is found without
	 * walking; otherwise the children and then the root tree are searched.
	 */
	public final boolean containsComponent(ActionEvent component) {
		if(component == null) {
			return false;
		} else {	
			if(component.getAttribute("id") != null && (getComponent((String)component.getAttribute("id")) == component)) {
				return true;
			} else {					
				Object childValues[] = children.values();
				int count = childValues.length;
				for (int i = 0;i < count;i++) {
					Object o = childValues[i];
					if(o instanceof ActionEvent && containsRecursive((ActionEvent)o, component)) {
						return true;
					}				
				}
				return containsRecursive(getRootContainer(), component);
			}
		}
	}
	
	
	/**
	 * Depth-first search by reference, descending only into containers.
	 */
	private boolean containsRecursive(ActionEvent element, ActionEvent component) {
		if(element == component) {
			return true;
		} else {
			if(element instanceof Container) {
				Container container = (Container)element;
				for(int i = 0; i < container.getChildCount(); i++) {
					if(containsRecursive(container.getChild(i), component)) {
						return true;
					}
				}
			}
			return false;
		}
	}
}
