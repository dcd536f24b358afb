/*
 * Records the layout of the currently displayed form into an XML file on external storage.
 * setupRecording reads a mode from a script table and then either places an on-screen record
 * button or registers a form listener. A button click or the debug entry points run
 * captureSnapshot. captureSnapshot lazily creates a RecordSession and records the current form
 * through recordWidget, which finds or creates a top-level WidgetNode keyed by widget id and walks
 * its header, body, footer and template children through capture and captureChildren; it then
 * saves. Each node keeps the first measured position and size and collects later differing values,
 * so repeated snapshots of one form accumulate in one node. saveToFile writes only the node at
 * widgetIndex into the file's widget list, first removing that widget's older entry when
 * recordedBefore is set, so widgetIndex, recordedBefore and currentWidgetId must be set by
 * recordWidget before saving.
 */
package automation;

import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.LabelView;
import com.solvavo.api.ui.ButtonView;
import com.solvavo.api.ui.FormRootView;
import com.solvavo.api.ui.ImageWidgetView;
import com.solvavo.api.ui.LineView;
import com.solvavo.api.ui.CameraView;
import com.solvavo.api.ui.TextInputView;
import com.solvavo.api.ui.AlertWidget;
import com.solvavo.api.ui.ButtonWidget;
import com.solvavo.api.ui.CalendarWidget;
import com.solvavo.api.ui.LineWidget;
import com.solvavo.api.ui.FormRegistry;
import com.solvavo.api.ui.ImageWidget;
import com.solvavo.api.ui.LabelWidget;
import com.solvavo.api.ui.BrowserWidget;
import com.solvavo.api.ui.TabPaneWidget;
import com.solvavo.api.ui.TextAreaWidget;
import com.solvavo.api.ui.TextBoxWidget;
import com.solvavo.api.ui.TwoWayScrollView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Scanner;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public final class WidgetDataExtractor {
	
	private static String TAG = "WidgetDataExtractor";
	/**
	 * Root content view of the activity, set by setupRecording when params are given; the record
	 * button is added to it, and captureGeometry uses it as the parent view for a widget that has
	 * neither a parent nor a form.
	 */
	ViewGroup contentView = null;
	
	/**
	 * Created on the first captureSnapshot by ensureSession and reused afterwards, so all
	 * snapshots of this instance share one widget list and one set of screen values.
	 */
	private RecordSession session = null;
	
	/**
	 * Created at most once by setupRecordButton; while it exists, a second button is never added.
	 */
	Button recordButton = null;
	/**
	 * Index into session.widgets of the node recorded last, set by recordWidget and read by
	 * saveToFile; it stays -1 until a widget is recorded.
	 */
	private int widgetIndex;
	/**
	 * True when the last recorded widget already had a node, which makes saveToFile remove the
	 * widget's earlier XML entry before appending the new one.
	 */
	private boolean recordedBefore = false;
	/**
	 * Formatted once on the first save and reused, so every save from this instance targets the
	 * same file.
	 */
	private String timestamp = null;
	/**
	 * Id of the last recorded widget, compared with each entry's ID attribute when an older entry
	 * is removed from the file.
	 */
	private String currentWidgetId;
		
	/**
	 * Static, so the id-to-node map is shared by every instance and outlives a single session;
	 * recordWidget uses it to decide whether a widget has been seen before.
	 */
	private static HashMap<String, WidgetNode> widgetNodesById = new HashMap<String, WidgetNode>();
	
	public WidgetDataExtractor() {
		// -1 marks that no widget has been recorded yet.
		widgetIndex = -1;
	}
	
	/**
	 * A recorded key/value property of a widget.
	 */
	public final class WidgetProperty {
		/**
		 * Written as the text of a Key element by writeWidget.
		 */
		public String key;
		/**
		 * Written through toString(); Boolean values also get an xsi:type attribute in the XML.
		 */
		public Object value;
		private WidgetDataExtractor owner;
		
		public WidgetProperty() {
			owner = WidgetDataExtractor.this;
		}
	}
	
	
	/**
	 * This class represents nodes within a widget tree.
	 */
	public final class WidgetNode {
		private WidgetDataExtractor owner;
		public LuaWidget widget = null;
		/**
		 * Qualified type name chosen in setWidget, written as the Type attribute.
		 */
		public String widgetType;
		private WidgetNode parentNode;
		/**
		 * -1 marks a dimension not yet measured; the first measured value is kept here and later
		 * differing values go to the varying vectors.
		 */
		private int top = -1;
		private int left = -1;
		private int height = -1;
		private int width = -1;
		/**
		 * Nodes for body widgets and templates; headers and footers below are filled only for
		 * forms.
		 */
		private Vector<WidgetNode> children;
		private Vector<WidgetNode> headers;
		private Vector<WidgetNode> footers;
		/**
		 * Replaced as a whole whenever capture receives a non-empty property map; forms also get
		 * IsVerticalContainer.
		 */
		private Vector<WidgetProperty> properties;
		private String widgetId = null;
		/**
		 * Margin and padding stay null until the widget is measured while visible and is not a
		 * form; writeWidget then writes zeros for them.
		 */
		private Rect margin = null;
		private Rect padding = null;
		/**
		 * Distinct values that differed from the first recorded top, left, height or width, kept
		 * in the order they were first seen.
		 */
		private Vector<Double> varyingTops;
		private Vector<Double> varyingLefts;
		private Vector<Double> varyingHeights;
		private Vector<Double> varyingWidths;
		/**
		 * Set when capture finds the widget's view not visible; nothing in this code resets it, so
		 * once true it stays true for the node.
		 */
		private boolean visibilityChanged;
		private boolean unusedFlag;
		/**
		 * Set on the first visible capture while mode is not 1.
		 */
		private boolean seenVisible;
		
		public WidgetNode() {
			owner = WidgetDataExtractor.this;
			widget = null;
			top = -1;
			left = -1;
			height = -1;
			width = -1;
			children = new Vector<WidgetNode>();
			headers = new Vector<WidgetNode>();
			footers = new Vector<WidgetNode>();
			properties = new Vector<WidgetProperty>();
			widgetId = null;
			margin = null;
			padding = null;
			varyingTops = new Vector<Double>();
			varyingLefts = new Vector<Double>();
			varyingHeights= new Vector<Double>();
			varyingWidths = new Vector<Double>();
			visibilityChanged = false;
			unusedFlag = false;
			seenVisible = false;
		}
		
		/**
		 * This method assigns the LuaWidget being represented by a WidgetNode.
		 * 
		 * @param lw LuaWidget
		 */
		public final void setWidget(LuaWidget lw) {
			widget = lw;
			widgetId = (String)widget.getTable("id");
			// getType() is interned so the == tests below can compare it with string literals,
			// which are interned as well.
			widgetType = widget == null ? "" : widget.getType().intern();
			// The first match wins: an AlertWidget is an Alert whatever its type string, and types
			// with no match keep their raw type name.
			if(widget instanceof AlertWidget){
				widgetType = "kony.ui.Alert";
			}else if(widgetType == "Button"){
				widgetType = "kony.ui.Button";
			}else if(widgetType == "Calendar"){
				widgetType = "kony.ui.Calendar";
			}else if(widgetType == "Camera"){
				widgetType = "kony.ui.Camera";
			}else if(widgetType == "CheckBoxGroup"){
				widgetType = "kony.ui.CheckBoxGroup";
			}else if(widgetType == "DataGrid"){
				widgetType = "kony.ui.DataGrid";
			}else if(widget instanceof SequenceWidget) {
				// Sequence widgets and forms are matched by their class, not by the type string.
				widgetType = "kony.ui.FlexContainer";
			}else if(widget instanceof FormRegistry) {
				widgetType = "kony.ui.Form2";
			}else if(widgetType == "Image2"){
				widgetType = "kony.ui.Image2";
			}else if(widgetType == "Label"){
				widgetType = "kony.ui.Label";
			}else if(widgetType == "Line"){
				widgetType = "kony.ui.Line";
			}else if(widgetType == "ListBox"){
				widgetType = "kony.ui.ListBox";
			}else if(widgetType == "Map"){
				widgetType = "kony.ui.Map";
			}else if(widgetType == "PickerView"){
				widgetType = "kony.ui.PickerView";
			}else if(widgetType == "RadioButtonGroup"){
				widgetType = "kony.ui.RadioButtonGroup";
			}else if(widgetType == "RichText"){
				widgetType = "kony.ui.RichText";
			}else if(widgetType == "SegmentUI2"){
				// The type string SegmentUI2 maps to a name spelled SegmentedUI2.
				widgetType = "kony.ui.SegmentedUI2";
			}else if(widgetType == "Slider"){
				widgetType = "kony.ui.Slider";
			}else if(widgetType == "TabPane"){
				widgetType = "kony.ui.TabPane";
			}else if(widgetType == "TextArea2"){
				widgetType = "kony.ui.TextArea2";
			}else if(widgetType == "TextBox2"){
				widgetType = "kony.ui.TextBox2";
			}else if(widgetType == "Browser"){
				widgetType = "kony.ui.Browser";
			}
		}
		
		/**
		 * This method records the position and size related information of a widget.
		 */
		private void captureGeometry() {
			// A node without a widget keeps its -1 geometry and no margin or padding.
			if(widget == null) {
				return;
			}
			String message = "Recording widget " + widget.getTable("id");
			
			LuaWidget parentNode = widget.getParent();
			LuaWidget parentForm = widget.getFormWidget();
			
			if(parentNode != null) {
				message = message + "; PARENT: " + widget.getParent().getTable("id");
			}
			if(parentForm != null) {
				message = message + "; PARENT FORM: " + parentForm.getTable("id");
				
				Vector<LuaWidget> children = ((FormRegistry)parentForm).getAllWidgets();
				if(children != null && children.size() > 0) {
					children.contains(widget);
				}
			}
			
			
			// Starts from the widget's own view; for some widget types the view to measure sits
			// inside a wrapper.
			View widgetView = widget.getWidget();
			
			// these widgets wrap their actual view in a container
			if(!(widget instanceof FormRegistry) && widget.getParent() != null && widget.getParent().getTable("layoutType") == LuaNil.nil)
			{
				
				// Example: a Label whose parent has no layoutType has a ViewGroup as its widget
				// view, and child 0 of that group is measured instead. The cast requires the
				// wrapper to be a ViewGroup.
				if(widget instanceof LabelWidget || 
						widget instanceof ButtonWidget || 
						widget instanceof ImageWidget || 
						widget instanceof TextAreaWidget || 
						widget instanceof TextBoxWidget || 
						widget instanceof LineWidget) {
	
					widgetView = ((ViewGroup)widgetView).getChildAt(0);
				}
			}
			// A hidden or missing view leaves every dimension, the margin and the padding
			// unchanged for this pass.
			if (widgetView != null && widgetView.getVisibility() == View.VISIBLE) {
				
				// Position is read only while the parent view is visible; the parent is the parent
				// widget's view, else the form's getBodyView(), else contentView.
				View parentView = parentNode != null ? 
						parentNode.getWidget() : 
							(parentForm != null ?
							((FormRegistry)parentForm).getBodyView() :
												contentView);
				
				message = message + "; SIZE:  " + widgetView.getHeight() + " " + widgetView.getWidth();
				
				
				if(parentView != null && parentView.getVisibility() == View.VISIBLE) {
					try {
						
						int xy[] = new int[2];
						widgetView.getLocationInWindow(xy);
						// getLeft and getTop are relative to the view's own parent, so the
						// parent's offsets are added for the listed wrapped view classes. Example:
						// a LabelView at left 8 inside a wrapper at left 40 records left 48.
						int L= widgetView.getLeft();
						int T= widgetView.getTop();
						if(widgetView instanceof LineView ||
								widgetView instanceof LabelView ||
								widgetView instanceof ImageWidgetView ||
								widgetView instanceof CameraView ||
								widgetView instanceof TextInputView ||
								widgetView instanceof ButtonView)
						{
							L+= ((View)widgetView.getParent()).getLeft();
							T+= ((View)widgetView.getParent()).getTop();
						}
						
						// The first value wins. Example: tops of 100, 120, 120 and 100 over four
						// passes leave top at 100 and varyingTops holding only 120, because
						// repeats and the original value are never added again; contains compares
						// the Double values by equals.
						if(left == -1) {
							left = L;
						}else if(left != L) {
							if(!varyingLefts.contains(new Double(L))) {
								varyingLefts.add(Double.valueOf(L));
							}
						}

						if(top == -1) {
							top = T;
						}else if(top != T) {
							if(!varyingTops.contains(new Double(T))) {
								varyingTops.add(Double.valueOf(T));
							}
						}
					} catch (Exception e) {
						// position is recorded on a best effort basis
					}
				}

				
				// Height and width are read whenever the view is visible, even when the parent is
				// hidden and position was skipped.
				if(height == -1) {
					height = widgetView.getHeight();
				}else if(widgetView.getHeight() != height) {
					if(!varyingHeights.contains(new Double(widgetView.getHeight()))) {
						varyingHeights.add(Double.valueOf(widgetView.getHeight()));
					}
				}

				
				if(width == -1) {
					width = widgetView.getWidth();
				}else if(widgetView.getWidth() != width) {
					if(!varyingWidths.contains(new Double(widgetView.getWidth()))) {
						varyingWidths.add(Double.valueOf(widgetView.getWidth()));
					}
				}
				
				// Forms get no margin or padding; the four returned values fill a Rect as left,
				// top, right and bottom.
				if(!(widget instanceof FormRegistry)) {
					int[] m_ret = widget.getWidgetViewMargins();
					margin = new Rect(m_ret[0], m_ret[1], m_ret[2], m_ret[3]);
					m_ret = widget.getWidgetViewPaddings();
					padding = new Rect(m_ret[0], m_ret[1], m_ret[2], m_ret[3]);
				}
			}
		}
		
		
		/**
		 * This method records the basic properties of a widget tree.
		 * 
		 * @param recordMode mode passed on to the children (1 or -1), other values skip them
		 * @param propertiesIn properties to record for this widget, or null
		 */
		public final void capture(int recordMode, HashMap<String, Object> propertiesIn) {   
			
			// Only the node's own view is tested for visibility, so getWidget() must not return
			// null here; when the view is not visible no geometry is read and visibilityChanged
			// latches to true.
			if(widget != null)
			{
				if(widget.getWidget().getVisibility() == View.VISIBLE)
				{
					// Geometry is captured in both branches; they differ only in that seenVisible
					// is set when mode is not 1.
					if( owner.mode != 1) {
						captureGeometry();
						if(!seenVisible)
							seenVisible = true;
					}
					else {
						captureGeometry();
					}
				}
				else
				{
					visibilityChanged = true;
				}
			}
			// if specific HashMap was passed, set those list of properties
			// to be captured
			if(propertiesIn != null && propertiesIn.size() > 0) {
				// A non-empty map replaces all earlier properties instead of merging with them; a
				// null or empty map keeps the existing ones.
				properties.clear();
				new LuaTable();

				// Keys follow the HashMap's iteration order, so properties are written in that
				// order, not in insertion order.
				String keySet[] = new String[propertiesIn.size()];
				propertiesIn.keySet().toArray(keySet);
				for(String key : keySet) {
					WidgetProperty prop = new WidgetProperty();
					prop.key = key;
					prop.value = propertiesIn.get(key);
					properties.add(prop);
				}
			}


			// mark forms as vertical containers unless already set
			if(widget instanceof FormRegistry) {
				// Looks for an existing IsVerticalContainer entry; prop is reset to null after
				// each miss, so it is non-null after the loop only on a match, and only then is no
				// new entry added.
				int size = properties.size();
				WidgetProperty prop = null;
				for(int i = 0;i<size;i++) {
					prop = properties.get(i);
					if(prop.key == "IsVerticalContainer") {
						break;
					}
					prop = null;
				}

				if(prop == null) {
					prop = new WidgetProperty();
					prop.key = "IsVerticalContainer";
					prop.value = Boolean.TRUE;
					properties.add(prop);
				}

			}

			/* look for properties indicating the child type
			 * possible values are - 
			 * a) headers  - if current widget is a header child of the parent
			 * b) footers - is current widget is a footer child of the parent
			 * c) segment template - segment template
			 * d) tab template - tab template
			 */

			HashMap<String, Object> ChildPropertiesHashMap = new HashMap<String, Object>();

			// Only the first matching marker is passed on, tested in the order header, footer,
			// segment template, tab template; either the marker or its Child form qualifies, so it
			// carries down through every nested level. Example: a widget recorded with IsHeader
			// gives its children IsHeaderChild, and they pass IsHeaderChild on to theirs.
			if(propertiesIn != null && propertiesIn.size() > 0) {

				if(propertiesIn.containsKey("IsHeader") || propertiesIn.containsKey("IsHeaderChild")) {
					ChildPropertiesHashMap.put("IsHeaderChild", Boolean.TRUE);
				}else if(propertiesIn.containsKey("IsFooter") || propertiesIn.containsKey("IsFooterChild")) {
					ChildPropertiesHashMap.put("IsFooterChild", Boolean.TRUE);
				}else if(propertiesIn.containsKey("IsSegmentTemplate") || propertiesIn.containsKey("IsSegmentTemplateChild")) {
					ChildPropertiesHashMap.put("IsSegmentTemplateChild", Boolean.TRUE);
				}else if(propertiesIn.containsKey("IsTabTemplate") || propertiesIn.containsKey("IsTabTemplateChild")) {
					ChildPropertiesHashMap.put("IsTabTemplateChild", Boolean.TRUE);
				}
			}


			// Only the form branch fills headerWidgets and footerWidgets, so every other widget
			// records body children only.
			ArrayList<LuaWidget> headerWidgets = new ArrayList<LuaWidget>();
			ArrayList<LuaWidget> footerWidgets = new ArrayList<LuaWidget>();
			ArrayList<LuaWidget> childWidgets = new ArrayList<LuaWidget>();
			if(widget instanceof FormRegistry) {
				FormRegistry form = (FormRegistry)widget;

				// The raw Vectors are copied element by element with a cast to LuaWidget; a null
				// or empty vector adds nothing.
				Vector headerWidgetsTemp = form.getHeaders();
				if(headerWidgetsTemp != null && headerWidgetsTemp.size() > 0) {
					for(int i = 0;i<headerWidgetsTemp.size();i++) {
						headerWidgets.add((LuaWidget)headerWidgetsTemp.get(i));
					}
				}

				Vector childWidgetsTemp = form.getBodyWidgets();
				if(childWidgetsTemp != null && childWidgetsTemp.size() > 0) {
					for(int i = 0;i<childWidgetsTemp.size();i++) {
						childWidgets.add((LuaWidget)childWidgetsTemp.get(i));
					}
				}

				Vector footerWidgetsTemp = form.getFooters();
				if(footerWidgetsTemp != null && footerWidgetsTemp.size() > 0) {
					for(int i = 0;i<footerWidgetsTemp.size();i++) {
						footerWidgets.add((LuaWidget)footerWidgetsTemp.get(i));
					}
				}
			}
			else if(widget != null &&  widget.getType().intern() == "SegmentUI2"){
				ArrayList<LuaWidget> rowTemplateWidgets;
				// A SegmentUI2 widget that is not a SegmentWidget is cast to CarouselWidget; both
				// supply row templates.
				if(widget instanceof SegmentWidget) {
					rowTemplateWidgets = ((SegmentWidget)widget).getRowTemplates();
				} else {
					rowTemplateWidgets = ((CarouselWidget)widget).getRowTemplates();
				}
				if(rowTemplateWidgets != null) {
					int size = rowTemplateWidgets.size();
					for(int i = 0;i<size;i++) {
						LuaWidget widgetTree =  rowTemplateWidgets.get(i);
						// Every child of a segment receives IsSegmentTemplate in addition to any
						// marker inherited from above.
						if(ChildPropertiesHashMap.get("IsSegmentTemplate") == null) {
							ChildPropertiesHashMap.put("IsSegmentTemplate", Boolean.TRUE);
						}
						// Each template is added once, even when getRowTemplates lists the same
						// object twice.
						if(!childWidgets.contains(widgetTree)) {
							childWidgets.add(widgetTree);
						}
						Boolean  isWidgetIsTemplate = false;
						int size2 = childWidgets.size();
						for(int j = 0;j<size2;j++) {
							if(widgetTree == childWidgets.get(j)) {
								isWidgetIsTemplate = true;
								break;
							}
						}
						if(isWidgetIsTemplate == false) {
							childWidgets.add(widgetTree);
						}
					}
				}

			}else if(widget != null &&  widget.getType().intern() == "TabPane"){
				ArrayList<LuaWidget> rowTemplateWidgets = ((TabPaneWidget)widget).getChildWidgets();
				int size = rowTemplateWidgets.size();
				// An empty tab pane returns here, so no children are captured for it during this
				// pass.
				if(size <= 0) {
					return;
				}
				if(!ChildPropertiesHashMap.containsKey("IsTabTemplate")) {
					ChildPropertiesHashMap.put("IsTabTemplate", Boolean.TRUE);
				}
				for(int i = 0;i<size;i++) {
					LuaWidget widgetTree =  rowTemplateWidgets.get(i);
					childWidgets.add(widgetTree);
				}
			}else if(widget != null &&  widget.getType().intern() == "Calendar"){
				// Calendar templates are collected the same way as segment templates, marked with
				// IsCalendarTemplate.
				ArrayList<LuaWidget> rowTemplateWidgets = ((CalendarWidget)widget).getRowTemplates();
				if(rowTemplateWidgets != null) {
					int size = rowTemplateWidgets.size();
					for(int i = 0;i<size;i++) {
						LuaWidget widgetTree =  rowTemplateWidgets.get(i);
						if(ChildPropertiesHashMap.get("IsCalendarTemplate") == null) {
							ChildPropertiesHashMap.put("IsCalendarTemplate", Boolean.TRUE);
						}
						if(!childWidgets.contains(widgetTree)) {
							childWidgets.add(widgetTree);
						}
						Boolean  isWidgetIsTemplate = false;
						int size2 = childWidgets.size();
						for(int j = 0;j<size2;j++) {
							if(widgetTree == childWidgets.get(j)) {
								isWidgetIsTemplate = true;
								break;
							}
						}
						if(isWidgetIsTemplate == false) {
							childWidgets.add(widgetTree);
						}
					}
				}

			}else if(widget instanceof SequenceWidget) {
				SequenceWidget sequenceWidget = (SequenceWidget) widget;
				// the children are only copied while debugging
				if(KonyMain.DEBUG && KonyMain.debugInfoEnabled)
				{
					childWidgets = new ArrayList<LuaWidget>(sequenceWidget.childWidgets);
					// Collections.copy needs a target at least as long as childWidgets, which the copy
					// constructor gives.
					Collections.copy(childWidgets, sequenceWidget.childWidgets);
				}else {
					childWidgets.clear();
				}
			}

			// capture the child properties of the
			// header/members/footer arrays
			captureChildren(childWidgets, recordMode, ChildPropertiesHashMap, children);

			// Headers and footers receive the same child property map as the body widgets.
			if(headerWidgets.size() != 0){
				captureChildren(headerWidgets, recordMode, ChildPropertiesHashMap, headers);
			}
			if(footerWidgets.size() != 0){
				captureChildren(footerWidgets, recordMode, ChildPropertiesHashMap, footers);
			}
		}
		
		/**
		 * Matches each child to an existing node in the target vector by id, or creates a node
		 * linked back to this one, and then recurses according to recordMode. With -1 the whole
		 * subtree is captured; with 1 the direct children are captured with 0, and with 0 the
		 * grandchildren get nodes but no capture. Example: capture(1, null) on a form measures its
		 * body widgets, while their own children appear only as nodes with -1 geometry.
		 */
		private void captureChildren(ArrayList<LuaWidget> children,
				int recordMode, HashMap<String, Object> ChildPropertiesHashMap, Vector<WidgetNode> widgetNodeListId) {
			int size = children.size();
			for(int i = 0;i < size;i++) {
				LuaWidget child = children.get(i);
				
				// toString() on the id requires every child to have an id.
				String childId = child.getTable("id").toString();
				WidgetNode childWidgetNode = null;
				for(int j = 0;j<widgetNodeListId.size();j++) {
					WidgetNode wn = widgetNodeListId.get(j);
					if(wn.widgetId == childId) {
						childWidgetNode = wn;
						break;
					}
				}
				
				if(childWidgetNode == null) {
					childWidgetNode = new WidgetNode();
					childWidgetNode.setWidget(child);
					childWidgetNode.parentNode = this;
					widgetNodeListId.add(childWidgetNode);
				}
				// A reused node is pointed at the widget object just found, so the capture below
				// reads that object's view.
				if(childWidgetNode.widget != child) {
					childWidgetNode.setWidget(child);
				}
				
				if(recordMode == 1) {
					childWidgetNode.capture(0, ChildPropertiesHashMap);
				}
				else if(recordMode == -1) {
					childWidgetNode.capture(-1, ChildPropertiesHashMap);
				}
			}
		}
	}
	
	/**
	 * Creates the session once. When reading the screen size or the app id throws, the app name
	 * falls back to errorApp and any screen size not yet read stays -1.
	 */
	private void ensureSession() {
		if(session == null) {
			session = new RecordSession();
			
			try {
		        session.screenHeight = KonyMain.getActivityContext().getScreenHeight();
		        session.screenWidth =  KonyMain.getActivityContext().getScreenWidth();
		        session.appName = KonyMain.getAppId();
			}
			catch(Exception ex) {
				session.appName = "errorApp";
			}
			
			
		}
	}
	
	/**
	 * Record the data for a given LuaWidget.  
	 * 
	 * @param lw widget to record
	 * @param hashMap not used, the widget is recorded without extra properties
	 */
	private void recordWidget(LuaWidget lw, HashMap<String, Object> hashMap)
	{
		// nothing to record without a widget
		if(lw == null) {
			return;
		}
		
		// A widget seen before reuses its node, so its geometry keeps accumulating, and
		// widgetIndex becomes that node's position in session.widgets. A new widget gets a fresh
		// node appended at the end, so widgetIndex is size minus one, for example 2 for the third
		// form recorded.
		WidgetNode widgetNode = null;
		if(widgetNodesById.get(lw.getTable("id")) != null) {
			widgetNode = widgetNodesById.get(lw.getTable("id"));
			widgetIndex = session.widgets.indexOf(widgetNode);
			recordedBefore = true;
		}
		else {
			widgetNode = new WidgetNode();
			widgetNode.setWidget(lw);
			session.widgets.add(widgetNode);
			widgetNodesById.put(lw.getTable("id").toString(), widgetNode);
			widgetIndex = session.widgets.size() -1;
			recordedBefore = false;
		}
		
		// The cast requires the id to be a String.
		currentWidgetId = (String)lw.getTable("id");
		
		if(widgetNode.widget != lw)
			widgetNode.widget = lw;
		// -1 records the whole subtree, and passing no map keeps the node's existing properties.
		widgetNode.capture(-1, null);
	}

	/**
	 * This class represents the recording session associated with the application.
	 * Each recorded node corresponds to a form of the application
	 * and its children correspond to the widgets on the form. 
	 */
	public final class RecordSession {
		/**
		 * Top-level nodes, one per recorded form, in the order they were first recorded;
		 * saveToFile writes only the one at widgetIndex.
		 */
		public Vector<WidgetNode> widgets;
		private WidgetDataExtractor owner;
		public String appName = "";
		/**
		 * -1 until ensureSession reads the screen size; written in dp in the header of a new file.
		 */
		public int screenHeight = -1;
		public int screenWidth = -1;
		/**
		 * Base of the file name, followed by an underscore, the timestamp and .xml.
		 */
		private final String infoName = "WidgetInfo";
				
		public RecordSession() {
			owner = WidgetDataExtractor.this;
			widgets = new Vector<WidgetNode>();
		}

		/**
		 * Writes the four sides in the order Left, Top, Right, Bottom, each passed through
		 * CommonUtil.pxToDp.
		 */
		private void writeRect(Rect rect, XmlSerializer serializer) 
		{
			try{
				serializer.startTag(null, "Left");
				serializer.text(String.valueOf(CommonUtil.pxToDp(rect.left)));
				serializer.endTag(null, "Left");
				serializer.startTag(null, "Top");
				serializer.text(String.valueOf(CommonUtil.pxToDp(rect.top)));
				serializer.endTag(null, "Top");
				serializer.startTag(null, "Right");
				serializer.text(String.valueOf(CommonUtil.pxToDp(rect.right)));
				serializer.endTag(null, "Right");
				serializer.startTag(null, "Bottom");
				serializer.text(String.valueOf(CommonUtil.pxToDp(rect.bottom)));
				serializer.endTag(null, "Bottom");
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		
		/**
		 * Writes one node as a WidgetData element and recurses into its headers, children and
		 * footers, so the XML nests like the node tree. Every pixel value goes through
		 * CommonUtil.pxToDp, including the -1 of an unmeasured dimension. An IOException is
		 * printed and ends this element early.
		 */
		private void writeWidget(WidgetDataExtractor.WidgetNode widget, XmlSerializer xmlSerializer){
			try{
				xmlSerializer.startTag(null, "WidgetData");
				// widgetType and widgetId are written as setWidget set them.
				xmlSerializer.attribute(null, "Type", widget.widgetType);
				xmlSerializer.attribute(null, "ID", widget.widgetId);
				xmlSerializer.attribute(null, "Top", String.valueOf(CommonUtil.pxToDp(widget.top)));
				xmlSerializer.attribute(null, "Left", String.valueOf(CommonUtil.pxToDp(widget.left)));
				xmlSerializer.attribute(null, "Height", String.valueOf(CommonUtil.pxToDp(widget.height)));
				xmlSerializer.attribute(null, "Width", String.valueOf(CommonUtil.pxToDp(widget.width)));
				
				
				// The content size comes from the measured view for FormRootView and ScrollableContainer
				// views, from the first child for TwoWayScrollView views, and from the widget's own fields for
				// ButtonWidget, LabelWidget and BrowserWidget; other widgets get no content size.
				boolean isTableView = widget.widget.getWidget() instanceof FormRootView;
				try{
					if(isTableView != true && (widget.widget.getWidget() instanceof ScrollableContainer) != true){
						if((widget.widget.getWidget() instanceof TwoWayScrollView) == true)
						{
							TwoWayScrollView swidget = (TwoWayScrollView)widget.widget.getWidget();
							xmlSerializer.attribute(null, "ContentHeight", String.valueOf(CommonUtil.pxToDp(swidget.getChildAt(0).getMeasuredHeight())));
							swidget = (TwoWayScrollView)widget.widget.getWidget();
							xmlSerializer.attribute(null, "ContentWidth", String.valueOf(CommonUtil.pxToDp(swidget.getChildAt(0).getMeasuredWidth())));
						}
						else if(widget.widget instanceof ButtonWidget  || widget.widget instanceof LabelWidget || widget.widget instanceof BrowserWidget)
						{
							// contentHeight and contentWidth are fields of the widget object, not
							// measurements of its view.
							xmlSerializer.attribute(null, "ContentHeight", String.valueOf(CommonUtil.pxToDp(widget.widget.contentHeight)));
							xmlSerializer.attribute(null, "ContentWidth", String.valueOf(CommonUtil.pxToDp(widget.widget.contentWidth)));
						}
					}else{
						xmlSerializer.attribute(null, "ContentHeight", String.valueOf(CommonUtil.pxToDp(widget.widget.getWidget().getMeasuredHeight())));
						xmlSerializer.attribute(null, "ContentWidth", String.valueOf(CommonUtil.pxToDp(widget.widget.getWidget().getMeasuredWidth())));
					}
				}catch(IOException e){
					e.printStackTrace();
				}
				
				try{
					// numberOfLines is written only for labels, from the TextView's current line
					// count.
					if(widget.widget instanceof LabelWidget){
						View view = widget.widget.getWidget();
						if(view instanceof LinearLayout){
							view = ((LinearLayout)view).getChildAt(0);
						}
						// For LabelWidget widgets the view, or the first child of a LinearLayout wrapper,
						// must be a TextView.
						int numberOfLines = ((TextView)view).getLineCount();
						xmlSerializer.attribute(null, "numberOfLines", String.valueOf(numberOfLines));
					}
				}catch(IOException e){
					e.printStackTrace();
				}
				
				//actual coordinates
				int xy[] = new int[2];
				// Screen coordinates are read at save time, not at capture time, so they reflect
				// the current layout. The status bar height is subtracted from the top; for
				// example, a y of 300 with a bar of 75 gives 225 pixels before the dp conversion.
				widget.widget.getWidget().getLocationOnScreen(xy);
				xmlSerializer.attribute(null, "LeftFromScreen", String.valueOf(CommonUtil.pxToDp((new Double(xy[0])).intValue())));
				xmlSerializer.attribute(null, "TopFromScreen", String.valueOf(CommonUtil.pxToDp((new Double(xy[1] - KonyMain.statusBarHeight)).intValue())));
				
				// A node never measured while visible has a null margin and padding; a zero Rect
				// is stored on the node, so both elements are always present.
				if(widget.margin == null){
					widget.margin = new Rect(0,0,0,0);
				}
				xmlSerializer.startTag(null, "Margin");
				writeRect(widget.margin, xmlSerializer);
				xmlSerializer.endTag(null, "Margin");
				
				if(widget.padding == null){
					widget.padding = new Rect(0,0,0,0);
				}
				xmlSerializer.startTag(null, "Padding");
				writeRect(widget.padding, xmlSerializer);
				xmlSerializer.endTag(null, "Padding");
				
				
				int size;
				size = widget.headers.size();
				
				// Headers, Children and Footers are written only when non-empty, in that order,
				// whereas Properties and the four Varying lists are always written, possibly
				// empty.
				if(size > 0){
					xmlSerializer.startTag(null, "Headers");
					for(int i = 0;i < size;i++) {
						writeWidget(widget.headers.get(i), xmlSerializer);
					}
					xmlSerializer.endTag(null, "Headers");
				}
				
				size = widget.children.size();
				if(size > 0){
					xmlSerializer.startTag(null, "Children");
						
					for(int i = 0;i < size;i++) {
						writeWidget(widget.children.get(i), xmlSerializer);
					}
					xmlSerializer.endTag(null, "Children");
				}
				
				size = widget.footers.size();
				
				if(size > 0){
					xmlSerializer.startTag(null, "Footers");
					for(int i = 0;i < size;i++) {
						writeWidget(widget.footers.get(i), xmlSerializer);
					}
					xmlSerializer.endTag(null, "Footers");
				}
				
				xmlSerializer.startTag(null, "Properties");
				if(widget.properties.size() > 0){
					for(int i = 0;i<widget.properties.size();i++){
						xmlSerializer.startTag(null, "Property");
							xmlSerializer.startTag(null, "Key");
								xmlSerializer.text(widget.properties.get(i).key);
							xmlSerializer.endTag(null, "Key");
							xmlSerializer.startTag(null, "Value");
								// The xsi and xsd prefixes are declared on the AppData root that a
								// new file receives.
								if(widget.properties.get(i).value instanceof Boolean){
									xmlSerializer.attribute(null, "xsi:type", "xsd:boolean");
								}
								xmlSerializer.text(widget.properties.get(i).value.toString());
							xmlSerializer.endTag(null, "Value");
						xmlSerializer.endTag(null, "Property");
					}
				}	
				xmlSerializer.endTag(null, "Properties");
					
				
				// Each varying value is stored as a Double and converted back to int before
				// pxToDp.
				xmlSerializer.startTag(null, "VaryingTops");
				if(widget.varyingTops.size() > 0){
					for(int i =0;i<widget.varyingTops.size();i++){
						xmlSerializer.startTag(null, "double");
							xmlSerializer.text(String.valueOf(CommonUtil.pxToDp(widget.varyingTops.get(i).intValue())));
						xmlSerializer.endTag(null, "double");
					}
				}
				xmlSerializer.endTag(null, "VaryingTops");
				
				xmlSerializer.startTag(null, "VaryingLefts");
				if(widget.varyingLefts.size() > 0){
					for(int i =0;i<widget.varyingLefts.size();i++){
						xmlSerializer.startTag(null, "double");
							xmlSerializer.text(String.valueOf(CommonUtil.pxToDp(widget.varyingLefts.get(i).intValue())));
						xmlSerializer.endTag(null, "double");
					}
				}
				xmlSerializer.endTag(null, "VaryingLefts");
				
				xmlSerializer.startTag(null, "VaryingHeights");
				if(widget.varyingHeights.size() > 0){
					for(int i =0;i<widget.varyingHeights.size();i++){
						xmlSerializer.startTag(null, "double");
							xmlSerializer.text(String.valueOf(CommonUtil.pxToDp(widget.varyingHeights.get(i).intValue())));
						xmlSerializer.endTag(null, "double");
					}
				}
				xmlSerializer.endTag(null, "VaryingHeights");
				
				xmlSerializer.startTag(null, "VaryingWidths");
				if(widget.varyingWidths.size() > 0){
					for(int i =0;i<widget.varyingWidths.size();i++){
						xmlSerializer.startTag(null, "double");
							xmlSerializer.text(String.valueOf(CommonUtil.pxToDp(widget.varyingWidths.get(i).intValue())));
						xmlSerializer.endTag(null, "double");
					}
				}
				xmlSerializer.endTag(null, "VaryingWidths");
				
				// Written as the text true or false.
				xmlSerializer.startTag(null, "VisibilityChanged");
					xmlSerializer.text(String.valueOf(widget.visibilityChanged));
				xmlSerializer.endTag(null, "VisibilityChanged");
				
				
				xmlSerializer.endTag(null, "WidgetData");
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		/**
		 * Writes the widget at widgetIndex to the session's XML file.
		 * @return false if the data could not be saved
		 */
		public final boolean saveToFile(){
			boolean result;
			try{
				// The file lives in external storage under XMLGen and a folder named after
				// appName.
				String filePath = "XMLGen/"+appName;
				// The timestamp is formatted as year-month-day, then hour-minute-second, once per
				// instance, so later saves append to the same file.
				if(owner.timestamp == null)
				{
					Date date = new Date();
					String DATE_FORMAT = "yyyy-MM-dd_HH-mm-ss";
					owner.timestamp = (String) DateFormat.format(DATE_FORMAT, date);
				}
				try{
					File apkStorage = new File(Environment.getExternalStorageDirectory().getPath(), filePath);
					if (!apkStorage.exists()) {
						apkStorage.mkdirs();
					}
					File f = new File(Environment.getExternalStorageDirectory().getPath()+"/"+filePath+"/"+infoName+"_"+owner.timestamp+".xml");
					
					// Whether the file already existed decides both where writing starts and
					// whether the XML declaration, the root and the closing tags are produced.
					boolean isExsist = (f.exists());
					
					// drop the previous entry of a widget that is recorded again
					if(owner.recordedBefore){
						
						try {
							// The existing file is parsed as a DOM, the first AllWidgets child
							// whose ID equals currentWidgetId is removed together with the
							// whitespace node before it, and the document is written back into a
							// recreated file. A parse or transform failure is printed and the new
							// entry is appended anyway.
							DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
							try {
								docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
							} catch (ParserConfigurationException e) {
								// not every parser supports this feature
							}
							DocumentBuilder docBuilder;
							docBuilder = docFactory.newDocumentBuilder();
							Document document = docBuilder.parse(f );
							
							NodeList l = document.getElementsByTagName("AllWidgets");
							Node allWidgets = l.item(0);
							NodeList allChilds = allWidgets.getChildNodes();
							// widget elements sit at odd indexes, between whitespace nodes
							for(int i=1;i<allChilds.getLength();i+=2){
								
								Node childWidget = allChilds.item(i);
								NamedNodeMap attributesList = childWidget.getAttributes();
								Node widgetIDNode = attributesList.getNamedItem("ID");
								if(widgetIDNode.getNodeValue().equals(owner.currentWidgetId)){
									document.getElementsByTagName("AllWidgets").item(0).removeChild(childWidget);
									document.getElementsByTagName("AllWidgets").item(0).removeChild(allChilds.item(i-1));	
									break;
								}
							}
							// Deleting and recreating the file makes the transformer output start
							// from an empty file.
							f.delete();
							f.createNewFile();
							
							TransformerFactory factory = TransformerFactory.newInstance();
							Transformer transformer;
							transformer = factory.newTransformer();
							DOMSource source = new DOMSource(document);
							
							StreamResult streamResult = new StreamResult(f);	
							transformer.transform(source,streamResult);	
							
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (TransformerConfigurationException e) {
							e.printStackTrace();
						} catch (TransformerException e) {
							e.printStackTrace();
						}
					}
					
					
					String prevline = null;
					String messageHeader = null;
					
					RandomAccessFile raf = null;
					
					
					// new data overwrites the last two lines, which are written again at the end
					if(isExsist) {
						// The whole file is scanned to sum its line lengths and keep its last two
						// lines: prevline ends as the second-to-last line and messageHeader as the
						// last one.
						raf = new RandomAccessFile(f, "rw");
						raf.seek(0); // to the beginning
						Scanner scanner;
						scanner = new Scanner(f, "UTF-8");
						int linePos = 0;
						while (scanner.hasNextLine()) {
						    String currentLine = scanner.nextLine();
						    // Each line is counted in UTF-8 bytes, with one byte for its line break,
						    // which matches the "\n" breaks and the bytes this method writes.
						    linePos += currentLine.getBytes(StandardCharsets.UTF_8).length+1;
						    prevline = messageHeader;
						    messageHeader = currentLine;
						}
						scanner.close();
						
						// With fewer than two lines the position stays at 0, where the earlier
						// seek put it.
						if (messageHeader != null && prevline != null){
							// The write position moves back from the summed total by both line
							// lengths plus one. Example: with a total of 500 and last lines of 15
							// and 10 characters, writing starts at 474.
							raf.seek(linePos - (messageHeader.length()+prevline.length()+1));
						}
					}
					else {
						// A new file is written from its start.
						f.createNewFile();
						raf = new RandomAccessFile(f, "rw");
					}
						
					XmlSerializer xmlSerializer = Xml.newSerializer();
					
					// Each feature is set in its own try, so a feature the serializer rejects is
					// only logged and the remaining features are still attempted.
					try {
						xmlSerializer.setFeature("http://xml.org/sax/features/external-general-entities", false);
					}
					catch(Exception ex){
						KonyApplication.getLogger().log(0, TAG, "Exception in xmlSerializer setFeature : "+ex);
					}
					try {
						xmlSerializer.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					}
					catch(Exception ex){
						KonyApplication.getLogger().log(0, TAG, "Exception in xmlSerializer setFeature : "+ex);
					}
					try {
						xmlSerializer.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
					}
					catch(Exception ex){
						KonyApplication.getLogger().log(0, TAG, "Exception in xmlSerializer setFeature : "+ex);
					}
					try {
						xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
					}
					catch(Exception ex){
						KonyApplication.getLogger().log(0, TAG, "Exception in xmlSerializer setFeature : "+ex);
					}
					// The output is built in memory and written to the file in a single call after
					// the line breaks are normalised.
					StringWriter writer = new StringWriter();
					xmlSerializer.setOutput(writer);
					
					
					// A new file gets the XML declaration and an AppData root holding the device
					// model, pixel density, app name and screen size in dp, followed by an open
					// AllWidgets element.
					if(!isExsist){
						xmlSerializer.startDocument("UTF-8", true);
						xmlSerializer.startTag(null,  "AppData");
							xmlSerializer.attribute(null, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
							xmlSerializer.attribute(null, "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
							xmlSerializer.startTag(null, "DeviceName");
							xmlSerializer.text(Build.MODEL);
							xmlSerializer.endTag(null, "DeviceName");
							xmlSerializer.startTag(null, "DevicePixelRatio");
							xmlSerializer.text(String.valueOf(KonyMain.getActivityContext().getResources().getDisplayMetrics().density));
							xmlSerializer.endTag(null, "DevicePixelRatio");
							xmlSerializer.startTag(null, "AppName");
							xmlSerializer.text(appName);
							xmlSerializer.endTag(null, "AppName");
							xmlSerializer.startTag(null, "ScreenHeight");
							xmlSerializer.text(String.valueOf(CommonUtil.pxToDp(screenHeight)));
							xmlSerializer.endTag(null, "ScreenHeight");
							xmlSerializer.startTag(null, "ScreenWidth");
							xmlSerializer.text(String.valueOf(CommonUtil.pxToDp(screenWidth)));
							xmlSerializer.endTag(null, "ScreenWidth");
							
						xmlSerializer.startTag(null, "AllWidgets");
					}
					
					// Only the node at widgetIndex is written, with its whole subtree; while
					// widgetIndex is -1 this lookup throws, and the outer handler returns false.
					writeWidget(widgets.get(owner.widgetIndex), xmlSerializer); 
		
					// For an existing file no closing tags are produced here; the two saved last
					// lines are written after the widget instead.
					if(!isExsist){
							
							xmlSerializer.endTag(null, "AllWidgets");
						
						xmlSerializer.endTag(null, "AppData");
					}
					xmlSerializer.endDocument();
					xmlSerializer.flush();

					// Writes the saved last two lines again after the new widget, so they end the
					// file once more.
					if (messageHeader != null) {
						writer.append("\r\n"+prevline+"\r\n"+messageHeader);
					}

					String test = writer.toString();

					String regex = "\\r\\n";

					// Line breaks are normalised to a single line feed, so each break is one byte,
					// as the byte counting of the next save expects.
					test = test.replaceAll(regex, "\n");
					
					raf.write(test.getBytes(StandardCharsets.UTF_8));
					
					raf.close();
				}catch(FileNotFoundException e){
					e.printStackTrace();
					return false;
				}catch(IllegalArgumentException e){
					e.printStackTrace();
					return false;
				}catch(IllegalStateException e){
					e.printStackTrace();
					return false;
				}catch(IOException e){
					e.printStackTrace();
					return false;
				}
				
				Log.d(TAG, "All widgets information is recorded to file WidgetInfo");
				Log.d(TAG, "Please use Power tools to retrieve file from islated storage. " + infoName );
			// Reached only when the file steps finish without an exception; the inner handlers
			// return false directly, and any other exception reaches the outer catch.
			result = true;
			}catch(Exception e){
				Log.d(TAG, "Unable to save recorded data " + e.getMessage());
				result = false;
			}
			return result;
		}
	}
	

	/**
	 * Recording mode set by setupRecording, limited to 0 through 2; 0 means no record button, and
	 * capture sets seenVisible only while mode is not 1.
	 */
	int mode = 0;
	
	
	/**
	 * Entry point for the script call: params[0] is read as a table with an optional numeric mode,
	 * and params[1], when present, must be a table. Returns an empty array unless automation or
	 * debug is enabled, otherwise {true} once the button setup has been posted.
	 */
	public final Object[] setupRecording(Object[] params) {
		
		if(!KonyApplication.automationEnabled && !KonyMain.DEBUG)
			return new Object[0];
		
		if(params != null && params.length > 0) {
			
			if(params.length > 1){
				if(!(params[1] instanceof LuaTable)){
					throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.application.setupWidgetDataRecording()");
				}
			}
			
			// mode arrives as a Double; for example 1.0 becomes 1, while 3.0 or -1.0 fall back to
			// 0.
			Object tempObject = ((LuaTable)params[0]).getTable("mode");
			
			if(tempObject != LuaNil.nil){
				
				mode = ((Double)tempObject).intValue();
				if(!(mode >= 0 && mode <= 2)) {
					mode = 0;
				}
			}
			else {
				mode = 0;
			}

			// get the actual content view of the application from Activity which will be used to 
			// determine whether some object is visible or not
			contentView = (ViewGroup) KonyMain.getActivityContext().getWindow().getDecorView().findViewById(android.R.id.content);
		}

		// The button is set up through KonyMain.postToUi, not inline; without params the earlier mode and
		// contentView are used.
		KonyMain.postToUi(new Runnable() {
			
			@Override
			public void run() {
				setupRecordButton();
			}
		});
		
		return new Object[]{true};
	}
	
	/**
	 * Adds the record button while recording is enabled, otherwise registers the form listener.
	 */
	private void setupRecordButton() {
		// A non-zero mode adds the button once; when mode is 0, or the button already exists,
		// addFormListener is called instead, on every such call.
		if(mode != 0 && recordButton == null) {
			recordButton = new Button(KonyMain.getActivityContext());
			recordButton.setId(0);
			recordButton.setText("Record Widget Data");
			// These button sizes are followed by layout params that set the final size from the
			// screen dimensions.
			recordButton.setHeight(80);
			recordButton.setWidth(140);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Example: with getScreenWidth() at 1080 the button is 216 wide, and a left margin of 540 - 108 =
			// 432 centres it.
			params.height = KonyMain.getActivityContext().getScreenHeight() / 15;
			params.width = KonyMain.getActivityContext().getScreenWidth() / 5;
			params.leftMargin = KonyMain.getActivityContext().getScreenWidth() / 2 - params.width / 2;
			contentView.addView(recordButton, params);
			recordButton.setOnClickListener(clickListener);
			return;
		}
		FormRegistry.addFormListener(formListener);
	}
	
	/**
	 * Every click records and saves one snapshot of the current form.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			captureSnapshot();
		}
		
	};
	
	/**
	 * Created with this instance and registered by setupRecordButton when no button is added.
	 */
	FormRegistry.FormListener formListener = new FormRecordListener(this);
	
		/**
		 * Records only while both KonyMain.DEBUG and KonyMain.debugInfoEnabled are set.
		 */
		final void recordDebugSnapshot() {
			if(KonyMain.DEBUG && KonyMain.debugInfoEnabled) {
				captureSnapshot();
			}
		}
		
		/**
		 * Public entry for debug builds; the same DEBUG and debugInfoEnabled test is applied here
		 * and again inside recordDebugSnapshot.
		 */
		public final void startDebugRecording() {
			if (KonyMain.DEBUG && KonyMain.debugInfoEnabled) {
				recordDebugSnapshot();
			}
		}
		
		/**
		 * Records the current form when the activity and getFormView() are available, then saves the node
		 * at widgetIndex in either case.
		 */
		private void captureSnapshot() {
			// ensureSession must run first, because both recordWidget and saveToFile use session.
			ensureSession();
			
			if(KonyMain.getActivityContext() != null && KonyMain.getActivityContext().getFormView() != null)
			{
				// When findForm returns null, recordWidget returns without changing widgetIndex or
				// recordedBefore, so the node recorded before is saved again.
				recordWidget(FormRegistry.findForm(KonyMain.getCurrentFormId()), null);
			}
			
			// Saves even when nothing new was recorded; the boolean result is not used here.
			session.saveToFile();
		}

}
