/*
 * Turns parsed markup tags into UI element objects and links each new object to its parent.
 * createElement chooses what to build from the tag name, its "type" attribute and a static table
 * of name categories. lookupHandler and findStyle pick a style for each element from the open
 * style stack, the screen's observers and global styles. attach wires a child ("over") into its
 * parent ("under"), and checkCondition tells the parser which tags to skip. All shared state is
 * read through the PageContext: the tag stack's current parent and styles, the screen and the root
 * element.
 */
package unnamed;

import com.sc.mobile.app.SocioCell;

public final class TagFactory {
    /**
     * Shared with the parser; every method here reads tagStack.current, tagStack.styles, screen or
     * rootElement from it.
     */
    private PageContext context;
    // Maps tag names to the element category they are built as
    private static AttributeMap tagCategories;

    static {
        // Names missing from this table give a null category, so they can only be built by the
        // explicit name checks in createElement.
        tagCategories = new AttributeMap();
        tagCategories.put("div", "div");
        tagCategories.put("p", "div");
        tagCategories.put("form", "div");
        tagCategories.put("header", "div");
        tagCategories.put("ul", "div");
        tagCategories.put("li", "div");
        tagCategories.put("push", "comm");
        tagCategories.put("choice-group", "group");
        tagCategories.put("select", "group");
        tagCategories.put("list", "group");
        tagCategories.put("photo-quality", "group");
        tagCategories.put("item", "item");
        tagCategories.put("option", "item");
        tagCategories.put("span", "span");
        tagCategories.put("a", "span");
        tagCategories.put("b", "span");
        tagCategories.put("scml", "scml");
        tagCategories.put("iframe", "scml");
        tagCategories.put("blockquote", "div");

    }

    public TagFactory(PageContext pc) {
        this.context = pc;
    }

    /**
     * Name checks run before category checks, so order matters: "header" on a PageHeader screen
     * and "photo-quality" are caught by name before their "div" and "group" categories. Any tag
     * that matches nothing returns null.
     */
    public final Object createElement(String name, AttributeMap attrs) {
        String type = (String)tagCategories.get(name);
        // Under a PageLoadTask with no targetId, "evaluate" and every other child become
        // PageLoadTasks; under one with a targetId the tag is built normally, and attach later
        // removes the target. If the parent is not a PageLoadTask, nothing in this block returns.
        if (!(this.context.tagStack.current instanceof PageLoadTask) || ((PageLoadTask)this.context.tagStack.current).targetId == null) {
            if (this.context.tagStack.current instanceof PageLoadTask && "evaluate".equals(name)) {
                return new PageLoadTask(this.context.screen, true);
            }
            if (this.context.tagStack.current instanceof PageLoadTask) {
                return new PageLoadTask(this.context.screen, (String)attrs.get("id"));
            }
        }
        if ("string".equals(name)) {
            // A missing "class" attribute is null, so lookupHandler then tries only the tag name.
            return new FormItem(null, "", this.lookupHandler((String)attrs.get("class"), name, "string"));
        }
        if ("buzzcity".equals(name)) {
            return new AdBanner(attrs.containsKey("type") && "text".equals(attrs.get("type")));
        }
        if ("adfonic".equals(name)) {
            return new AdfonicAd();
        }
        if ("ajax-response".equals(name)) {
            return new PageLoadTask();
        }
        if ("br".equals(name)) {
            return new FormItem(null, null, this.lookupHandler((String)attrs.get("class"), name, "br"));
        }
        // Copies every attribute into the options manager. There is no return here, and "set-attr"
        // has no category, so the call ends by returning null.
        if ("set-attr".equals(name)) {
            Object[] names = attrs.keys();
            int j = 0;
            while (j < names.length) {
                SocioCell.get().optionsManager.setOption((String)names[j], attrs.get(names[j]));
                ++j;
            }
        }
        // Reuses the screen's existing content container. On other screens "header" falls through
        // to its "div" category.
        if ("header".equals(name) && this.context.screen instanceof PageHeader) {
            return ((PageHeader)this.context.screen).content;
        }
        if ("label".equals(name)) {
            return new TextCapture((String)attrs.get("for"));
        }
        if ("title".equals(name)) {
            return new TextCapture(":page");
        }
        // The configured task runs at once. A new, unconfigured CommandTask is returned so that
        // the tag's children have something to attach to.
        if ("onload".equals(name)) {
            CommandTask ct = new CommandTask(this.context.screen, this.context.rootElement);
            this.context.attacher.configureTask(ct, attrs);
            ct.run();
            return new CommandTask(this.context.screen, this.context.rootElement);
        }
        if ("post".equals(name)) {
            // The listener's owner is set before configureTask sees it and again afterwards, so it
            // points to the chooser whatever configureTask did with it.
            PostTypeChooser p = new PostTypeChooser((String)attrs.get("type"), this.context.screen, (String)attrs.get("label"));
            p.listener = new CommandTask(this.context.screen, p);
            p.listener.owner = p;
            this.context.attacher.configureTask(p.listener, attrs);
            p.listener.owner = p;
            return p;
        }
        if ("bluetooth".equals(name)) {
            return new BluetoothElement(this.context.screen, this.lookupHandler((String)attrs.get("class"), name, "div"));
        }
        if ("photo-quality".equals(name)) {
            // Built like a popup select but styled as "select". If getLevels returns three levels,
            // the group ends with four options: those three followed by "default".
            SelectGroup select = new SelectGroup(null, 4, this.lookupHandler((String)attrs.get("class"), "select", "field"));
            String[] qualityLevels = QualityLevels.getLevels();
            int max = qualityLevels.length;
            int j = 0;
            while (j < max) {
                select.addOption(qualityLevels[j], null, this.lookupHandler("", "option", "choice"));
                ++j;
            }
            select.addOption("default", null, this.lookupHandler("", "option", "choice"));
            return select;
        }
        if ("textarea".equals(name)) {
            // Renamed so that the input branch below handles it as a plain text field and styles
            // it as "input".
            name = "input";
        }
        if ("img".equals(name)) {
            return new ImageNode("", null, 0, "", this.lookupHandler((String)attrs.get("class"), name, "img"));
        }
        if ("audio".equals(name)) {
            return new PlayStopView();
        }
        // Chosen by the "type" attribute. A missing or unknown type gets the default TextField at
        // the end of this branch.
        if ("input".equals(name)) {
            if ("password".equals(attrs.get("type"))) {
                return new TextField("", "", 1024, 0x10000, this.lookupHandler((String)attrs.get("class"), name, "field"));
            }
            if ("checkbox".equals(attrs.get("type"))) {
                return new ChoiceItem("", null, 2, this.lookupHandler((String)attrs.get("class"), name, "choice"));
            }
            if ("date".equals(attrs.get("type"))) {
                return new DateField("", 1, this.lookupHandler((String)attrs.get("class"), name, "field"));
            }
            if ("time".equals(attrs.get("type"))) {
                return new DateField("", 2, this.lookupHandler((String)attrs.get("class"), name, "field"));
            }
            if ("datetime".equals(attrs.get("type"))) {
                return new DateField("", 3, this.lookupHandler((String)attrs.get("class"), name, "field"));
            }
            if ("autocomplete".equals(attrs.get("type"))) {
                AutocompleteField autocomplete = new AutocompleteField("", "", 1024, 0, new String[0], true, this.lookupHandler((String)attrs.get("class"), name, "field"));
                autocomplete.autocompleteMode = 2;
                return autocomplete;
            }
            if ("hidden".equals(attrs.get("type"))) {
                FormItem tn = new FormItem("", "", this.lookupHandler((String)attrs.get("class"), name, "hidden"));
                tn.setAttribute("value", "");
                return tn;
            }
            if ("radio".equals(attrs.get("type"))) {
                return new RadioButton("", null, this.context.screen, this.lookupHandler((String)attrs.get("class"), name, "choice"));
            }
            if ("submit".equals(attrs.get("type"))) {
                return new ActionRouter(null, null, this.context.screen, this.lookupHandler((String)attrs.get("class"), name, "a"));
            }
            return new TextField("", "", 10000, 0, this.lookupHandler((String)attrs.get("class"), name, "field"));
        }
        // A "list" with no type defaults to "exclusive" and a "select" with no type defaults to
        // "popup". The defaults are written into attrs, so the caller's map changes too. The type
        // is lowercased, so "Popup" gives mode 4 with a "field" style. "exclusive" and any other
        // value give mode 1.
        if ("group".equals(type)) {
            String grouptype = null;
            if ("list".equals(name) && !attrs.containsKey("type")) {
                attrs.put("type", "exclusive");
            } else if ("select".equals(name) && !attrs.containsKey("type")) {
                attrs.put("type", "popup");
            }
            if (attrs.containsKey("type")) {
                grouptype = ((String)attrs.get("type")).toLowerCase();
            }
            if ("popup".equals(grouptype)) {
                return new SelectGroup("", 4, this.lookupHandler((String)attrs.get("class"), name, "field"));
            }
            if ("multiple".equals(grouptype)) {
                return new SelectGroup("", 2, this.lookupHandler((String)attrs.get("class"), name, "group"));
            }
            return new SelectGroup("", 1, this.lookupHandler((String)attrs.get("class"), name, "group"));
        }
        if ("choice-field".equals(name)) {
            return new AutocompleteField("", "", 1024, 0, new String[0], true, this.lookupHandler((String)attrs.get("class"), name, "field"));
        }
        // Mode 1 is provisional: attach resets the mode from the enclosing SelectGroup.
        if ("item".equals(type)) {
            return new ChoiceItem("", null, 1, this.lookupHandler((String)attrs.get("class"), name, "choice"));
        }
        if ("div".equals(type)) {
            return new Container(false, this.lookupHandler((String)attrs.get("class"), name, "div"));
        }
        if ("span".equals(type)) {
            return new Container(false, this.lookupHandler((String)attrs.get("class"), name, "span"));
        }
        if ("scml".equals(type)) {
            return new ScmlElement(this.context.screen, this.lookupHandler((String)attrs.get("class"), name, "scml"));
        }
        // "reconfig" and "replace" differ only in the boolean passed to ActionTask.
        if ("reconfig".equals(name)) {
            return new ActionTask(this.context.screen, false, attrs, this.context.rootElement, this.lookupHandler((String)attrs.get("class"), name, "html"));
        }
        if ("replace".equals(name)) {
            return new ActionTask(this.context.screen, true, attrs, this.context.rootElement, this.lookupHandler((String)attrs.get("class"), name, "html"));
        }
        if ("comm".equals(type)) {
            return new CommandTask(this.context.screen, this.context.rootElement);
        }
        return null;
    }

    // Tries each comma-separated key in turn; falls back to the default style
    final Attributes lookupHandler(String className, String name, String defaults) {
        // With no class, only the tag name is tried. Otherwise keys run in order. For example,
        // class "big, red", name "p" and default "div" try "big", "red", "p" and then "div", each
        // trimmed, and the first style found wins. The default is also tried through findStyle, so
        // a screen or style-scoped "div" beats the global fallback.
        Tokenizer tokens;
        String tags = null;
        tags = className == null ? name : className + "," + name + "," + defaults;
        tokens = new Tokenizer(tags, ",");
        Attributes attributes;
        do {
            // Reached only when every key failed; the global default style is then returned, which
            // may itself be null.
            if (!tokens.hasMore) {
                return CommandConstants.getStyle(defaults);
            }
        } while ((attributes = this.findStyle(tokens.nextToken().trim())) == null);
        return attributes;
    }

    /**
     * Picks the innermost style on the stack that is not "." and looks up keys in this order:
     * screen observer "style_key", global "style_key", screen observer "key", global "key". For
     * example, with styles ["menu", "."] and key "a", it tries "menu_a" twice and then "a" twice.
     * A null result makes lookupHandler move to its next key.
     */
    private Attributes findStyle(String key) {
        String style = null;
        int i = this.context.tagStack.styles.size() - 1;
        while (i >= 0) {
            if (!".".equals(this.context.tagStack.styles.elementAt(i))) {
                style = (String)this.context.tagStack.styles.elementAt(i);
                break;
            }
            --i;
        }
        if (style != null && this.context.screen.observers.get(style + "_" + key) != null) {
            return (Attributes)this.context.screen.observers.get(style + "_" + key);
        }
        if (style != null && CommandConstants.getStyle(style + "_" + key) != null) {
            return CommandConstants.getStyle(style + "_" + key);
        }
        if (this.context.screen.observers.get(key) != null) {
            return (Attributes)this.context.screen.observers.get(key);
        }
        return CommandConstants.getStyle(key);
    }

    /**
     * over is the child and under the parent. At most one branch of the else-if chain runs, and
     * the setContainer step at the end runs as well.
     */
    public final void attach(Object over, Object under) {
        // If the parent's state is Integer.MIN_VALUE, the child is reset and nothing else happens;
        // the early return also skips setContainer.
        if (over instanceof ActionEvent && under instanceof ActionEvent && ((ActionEvent)under).getState() == Integer.MIN_VALUE) {
            ((ActionEvent)over).reset();
            return;
        }
        // A choice placed straight into a plain container is wrapped in a new mode-2 group added
        // to that container. under is reassigned so that the next branch registers the choice with
        // the group.
        if (over instanceof ChoiceItem && !(under instanceof SelectGroup)
                && under instanceof Container) {
            SelectGroup group = new SelectGroup("", 2, CommandConstants.CHOICE_GROUP);
            group.addChoice((ChoiceItem)over);
            ((Container)under).addItem(group);
            under = group;
        }
        if (over instanceof ChoiceItem && under instanceof SelectGroup) {
            ChoiceItem item = (ChoiceItem)over;
            // The item takes its mode from the group. Mode 1 is checkable with a single selection,
            // mode 2 is checkable with multiple selections, and mode 4 (popup) is neither.
            int mode = ((SelectGroup)under).getMode();
            item.mode = mode;
            item.checkable = mode == 1 || mode == 2;
            item.multiSelect = mode == 2;
            ((SelectGroup)under).registerChoice((ChoiceItem)over);
        } else if (under instanceof TextCapture) {
            // Attaching under a label or title forwards to whatever that capture is bound to. If
            // it is bound to nothing, no branch matches.
            this.attach(over, ((TextCapture)under).value);
        } else if (over instanceof ActionEvent && under instanceof AutocompleteField) {
            // The array grows by one copy per option. The option is also added to the field's
            // parent, which must be a Container for the cast to succeed.
            AutocompleteField autocomplete = (AutocompleteField)under;
            ActionEvent node = (ActionEvent)over;
            ActionEvent[] n = new ActionEvent[autocomplete.nodes.length + 1];
            System.arraycopy(autocomplete.nodes, 0, n, 0, autocomplete.nodes.length);
            n[n.length - 1] = node;
            autocomplete.nodes = n;
            node.setValueListener(autocomplete);
            ((Container)autocomplete.parent).addItem(node);
        } else if (over instanceof TextCapture) {
            // The capture binds to its parent. A name it already has, from "for" or ":page", is
            // kept; otherwise it takes the parent's "id", then its "name".
            TextCapture tc = (TextCapture)over;
            tc.value = under;
            if (tc.name == null && under instanceof ActionEvent) {
                tc.name = (String)((ActionEvent)under).getAttribute("id");
            }
            if (tc.name == null && under instanceof ActionEvent) {
                tc.name = (String)((ActionEvent)under).getAttribute("name");
            }
        } else if (under instanceof PageLoadTask && over instanceof ActionEvent) {
            // The removal runs immediately, using the loader's targetId.
            new NodeRemover(this.context.screen, ((PageLoadTask)under).targetId, (ActionEvent)over).run();
        } else if (under instanceof PageLoadTask && over instanceof ChildNode) {
            ScreenController.show((ChildNode)over);
        } else if (over instanceof ChildNode && under instanceof CommandTask) {
            ((CommandTask)under).children.addElement(over);
        } else if (over instanceof ActionTask) {
            // The task targets its parent when the parent is an ActionEvent. It is registered in
            // the screen's children under elementId unless the parent is a PageLoadTask, the id is
            // null or the id is already taken, so the first registration wins.
            ActionTask at = (ActionTask)over;
            ScreenController screen = this.context.screen;
            ScreenController parent = screen;
            if (under instanceof ActionEvent) {
                at.target = (ActionEvent)under;
            }
            if (!(under instanceof PageLoadTask) && at.elementId != null && !parent.children.containsKey(at.elementId)) {
                parent.children.put(at.elementId, over);
            }
        } else if (over instanceof ActionEvent && under instanceof Container && ((ActionEvent)over).getAttribute("header") == null) {
            ((Container)under).addItem((ActionEvent)over);
        }
        // Runs after whichever branch matched; the holder is given its parent, cast to
        // ActionEvent.
        if (under instanceof Container && over instanceof AttributeHolder) {
            ((AttributeHolder)over).setContainer((ActionEvent)under);
        }
    }

    // Returns true when the tag should be skipped
    public final boolean checkCondition(String name, AttributeMap attrs) {
        // Returns true when the tag must be skipped.
        Value value = null;
        boolean not = false;
        // While the stack's current entry is MARKER, every tag is skipped, whether or not its name
        // matches the last open tag.
        if (this.context.tagStack.current == TagStack.MARKER && name.equals(this.context.tagStack.tagNames.elementAt(this.context.tagStack.tagNames.size() - 1))) {
            return true;
        }
        if (this.context.tagStack.current == TagStack.MARKER) {
            return true;
        }
        if ("script".equals(name)) {
            return true;
        }
        // && binds tighter than ||, so "head" is always skipped and "title" only in embedded
        // pages.
        if ("head".equals(name) || "title".equals(name) && this.context.embedded) {
            return true;
        }
        // When both attributes are present, only "if" is evaluated.
        if (attrs.containsKey("if")) {
            value = new CommandRunner((String)attrs.get("if"), this.context.screen).run();
        } else if (attrs.containsKey("unless")) {
            not = true;
            value = new CommandRunner((String)attrs.get("unless"), this.context.screen).run();
        }
        if (value != null) {
            // Only the text "true" counts as true. With if="x" giving "true": true == false is
            // false, so the tag is kept. With unless="x" giving "true": true == true, so the tag
            // is skipped.
            if ("true".equals(value.value().text) == not) {
                return true;
            }
            return false;
        }
        return false;
    }

}
