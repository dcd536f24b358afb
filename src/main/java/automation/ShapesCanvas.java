/*
 * Backs a script-facing canvas widget that keeps line shapes described by Lua tables and draws
 * them in a ShapesView. Properties (shapesData, skin, visibility) wait in the widget table until
 * getWidget builds the view, parses shapesData and switches viewState from KONY_WIDGET_BACKUP to
 * KONY_WIDGET_RESTORE. Each shape is held twice, both keyed by shapeid: as a parsed Shape in
 * shapes and as its source table in shapeTables. appendShapes, updateShapes, removeShapes and
 * clear keep both maps and the shapesData table in step. While the view exists, they queue a task
 * through KonyMain.postToUi that hands the shapes map to the view and requests layout.
 */
package automation;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.ColorUtil;
import com.solvavo.api.ui.TemplateRowContext;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.SkinUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

public final class ShapesCanvas extends LuaWidget {
    /**
     * Created only by getWidget's BACKUP branch and released by cleanup. The tasks and
     * applyViewProperty touch it only while viewState is KONY_WIDGET_RESTORE.
     */
    ShapesView canvas = null;
    /**
     * Parsed shapes keyed by shapeid. LinkedHashMap keeps insertion order, and this map itself is
     * what setShapes receives; the task classes in this package read it too.
     */
    LinkedHashMap<String, Shape> shapes = new LinkedHashMap<>();
    /**
     * Source table of each shape under the same key. updateShapes writes accepted values back into
     * it, and removeShapes uses it to find the entry to drop from shapesData's list.
     */
    private HashMap<String, LuaTable> shapeTables = new HashMap<>();

    public ShapesCanvas(LuaTable table) {
        super(table, TemplateRowContext.get());
    }

    public ShapesCanvas(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        // The count passed on is the total number of entries in the three tables, with a null
        // table counting as zero; for example 3, null and 2 give 5.
        super(0, (properties != null ? properties.map.size() : 0)
                + (layoutProperties != null ? layoutProperties.map.size() : 0)
                + (platformProperties != null ? platformProperties.map.size() : 0), 1.0F, true);
        // Only id, skin, visibility and shapesData are copied into the widget table, and each of
        // the last three only when it is not LuaNil.nil.
        super.setTable(ATTR_WIDGET_ID, properties.getTable(ATTR_WIDGET_ID));
        super.init(properties, layoutProperties, platformProperties);
        Object propertiesTable = properties.getTable(ATTR_WIDGET_SKIN);
        if (propertiesTable != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_SKIN, propertiesTable);
        }

        propertiesTable = properties.getTable(ATTR_WIDGET_ISVISIBLE);
        if (propertiesTable != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, propertiesTable);
        }

        // The raw shapesData table is stored unparsed here; parsing waits until getWidget has
        // created the view.
        propertiesTable = properties.getTable("shapesData");
        if (propertiesTable != LuaNil.nil) {
            super.setTable("shapesData", propertiesTable);
        }

    }

    @Override
    public final View getWidget() {
        // Later calls return the cached view without re-reading any property.
        if (widgetView != null) {
            return widgetView;
        }

        // Builds the view only from the BACKUP state, applying the stored properties the same way
        // applyViewProperty does afterwards.
        if (viewState == KONY_WIDGET_BACKUP) {
            canvas = new ShapesView(KonyMain.getActivityContext());
            boolean visible;
            Object value = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (value != LuaNil.nil) {
                // Type code 0 converts to a Boolean. A null result leaves the view at its default
                // visibility.
                value = CommonUtil.convertValue(value, 0);
                if (value != null) {
                    visible = (Boolean) value;
                    canvas.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            }

            value = super.getTable(ATTR_WIDGET_SKIN);
            if (value != LuaNil.nil) {
                Skin skin = SkinUtil.toSkin(value);
                canvas.setSkin(skin);
            }

            // Only a LuaTable loads shapes. A LuaError thrown by loadShapes skips the state change
            // below, so the next call runs this branch again with a fresh ShapesView.
            value = super.getTable("shapesData");
            if (value instanceof LuaTable) {
                this.loadShapes(value);
            }

            // State switches to RESTORE before events and the automation id are set. From here on,
            // setTable and the shape methods act on the view.
            viewState = KONY_WIDGET_RESTORE;
            setWidgetEvents();
            if (KonyMain.idForAutomationEnabled) {
                setWidgetID(canvas);
            }
        }

        widgetView = canvas;
        return widgetView;
    }

    @Override
    public final void setWeight() {
    }

    @Override
    public final LuaWidget getParent() {
        return parentWidget;
    }

    @Override
    public final int getWidth() {
        // Width comes from the parent, so this needs parentWidget to be set.
        return parentWidget.getWidth();
    }

    @Override
    public final Hashtable getProperties() {
        return new Hashtable();
    }

    @Override
    public final Object getProperty(String name) {
        return super.getTable(name);
    }

    @Override
    public final LuaWidget getChildWidget(String id) {
        return null;
    }

    @Override
    public final ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public final String getType() {
        return "LuaCanvas";
    }

    @Override
    public final String getID() {
        // The id is whatever is stored under ATTR_WIDGET_ID, converted with toString.
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public final void setWidth(int width) {
    }

    @Override
    public final void setHeight(int height) {
    }

    @Override
    public final void handleOrientationChange(int orientation) {
    }

    @Override
    public final void setVisibility(boolean visible) {
        // The table is updated in every state, so a view built later by getWidget picks the value
        // up; a view that already exists changes at once.
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        if (viewState == KONY_WIDGET_RESTORE) {
            canvas.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
    }

    @Override
    public final void setFontColor(Object[] colors) {
    }

    @Override
    public final void setFocus() {
    }

    @Override
    public final String toString() {
        return "LuaCanvas: " + this.getTable(ATTR_WIDGET_ID);
    }

    private void loadShapes(Object shapesData) {
        // Both maps are emptied first, so loading replaces all shapes instead of merging.
        this.shapes.clear();
        this.shapeTables.clear();
        // Whether parsing succeeds or throws, the view receives the shapes map. After a failure,
        // addShapes has rolled back the partial batch, so the map is empty and the LuaError still
        // propagates.
        boolean exceptionThrown = true;

        try {
            this.addShapes((LuaTable) shapesData);
            exceptionThrown = false;
            this.canvas.setShapes(this.shapes);
        } finally {
            if (exceptionThrown) {
                this.canvas.setShapes(this.shapes);
            }

        }

    }

    /**
     * Parsing comes first, so an invalid or duplicate entry throws before shapesData is touched.
     * The same table objects are appended, so shapeTables and shapesData share them; after clear()
     * a new shapesData table holds them. A redraw is posted only once the view exists.
     */
    public final void appendShapes(LuaTable shapesData) {
        this.addShapes(shapesData);
        Object currentData = super.getTable("shapesData");
        if (!(currentData instanceof LuaTable)) {
            super.setTable("shapesData", currentData = new LuaTable());
        }
        ((LuaTable) currentData).list.addAll(shapesData.list);

        if (this.viewState == KONY_WIDGET_RESTORE) {
            KonyMain.postToUi(new LoadShapesTask(this));
        }

    }

    private void addShapes(LuaTable shapesData) {
        // An empty list is a no-op that leaves both maps untouched.
        int count = shapesData.list.size();
        if (count > 0) {
            // Collects the ids accepted so far in this call, so a failure removes only this batch
            // and keeps shapes that were present before.
            Vector<String> addedIds = new Vector<>();
            boolean exceptionThrown = true;

            try {
                // Example: in a batch of three where the second entry lacks points, the first
                // shape is added, the second throws 6001, and the rollback removes the first
                // again.
                for (int index = 0; index < count; ++index) {
                    Object item = shapesData.list.elementAt(index);
                    if (item instanceof LuaTable) {
                        LuaTable shapeTable = (LuaTable) item;
                        // parseShape checks for duplicates against shapes, which already holds
                        // this batch's earlier entries, so a shapeid repeated within one batch
                        // also throws 6002. Entries that are not tables are skipped silently.
                        Shape shape = this.parseShape(shapeTable);
                        addedIds.add(shape.getShapeId());
                        if (shape != null) {
                            this.shapes.put(shape.getShapeId(), shape);
                            this.shapeTables.put(shape.getShapeId(), shapeTable);
                        }
                    }
                }

                exceptionThrown = false;
            } finally {
                if (exceptionThrown) {
                    // Roll back the shapes added by this call
                    for (String key : addedIds) {
                        this.shapes.remove(key);
                        this.shapeTables.remove(key);
                    }
                }

            }

        }
    }

    private Shape parseShape(LuaTable shapeTable) {
        // Conversion code 2 yields a String. A missing or unconvertible shapeid and an empty one
        // both end in error 6001.
        Object value = CommonUtil.convertValue(shapeTable.getTable("shapeid"), 2);
        if (value != null) {
            String shapeId = (String) value;
            if (!shapeId.isEmpty()) {
                // The check runs against shapes as it stands, so appending an id that already
                // exists fails with 6002 instead of replacing that shape.
                if (this.shapes.containsKey(shapeId)) {
                    throw new LuaError(6002, "Invalid shapesData", "shapesData has duplicate shape identifier " + shapeId);
                } else {
                    Object shapeType = shapeTable.getTable("shapeType");
                    // Code 1 yields a Double that is truncated toward zero: a shapeType of 0.7
                    // counts as 0 and is accepted, while 1 or a missing value throws 6001.
                    value = CommonUtil.convertValue(shapeType, 1);
                    // Only line shapes (shapeType 0) are supported
                    if (value != null && (int) ((double) (Double) value) == 0) {
                        LineShape lineShape = new LineShape();
                        boolean parsed = parseLineShape(shapeTable, lineShape);

                        if (!parsed) {
                            throw new LuaError(6001, "Invalid shapesData", "shapesData does not have mandatory value points for shapeType line");
                        } else {
                            lineShape.setShapeId(shapeId);
                            return lineShape;
                        }
                    } else {
                        throw new LuaError(6001, "Invalid shapesData", "shapesData does not have mandatory value shapeType");
                    }
                }
            } else {
                throw new LuaError(6001, "Invalid shapesData", "shapesData does not have mandatory value shapeid");
            }
        } else {
            throw new LuaError(6001, "Invalid shapesData", "shapesData does not have mandatory value shapeid");
        }
    }

    private boolean parseLineShape(LuaTable shapeTable, LineShape shape) {
        boolean result;
        // Points are the only mandatory field and every other field falls back to a default, so
        // once points parse the method returns true. storedTable is null in these calls, so no
        // source table is written.
        if (!parsePoints(shapeTable, shape, null)) {
            result = false;
        } else {
            if (!parseStrokeColor(shapeTable, shape, null)) {
                // A missing, non-string or unconvertible strokeColor gets this fixed default color
                // value.
                shape.setStrokeColor(-16777216);
            }

            // A lineStyle other than 0 or 1 becomes 0. A config is read only for style 1, and a
            // missing or invalid config becomes the two-entry list 1px, 1px.
            result = parseLineStyle(shapeTable, shape, null);
            if (result) {
                if (shape.getLineStyle() == 1) {
                    result = parseLineStyleConfig(shapeTable, shape, null);
                    if (!result) {
                        LuaTable luaTable = new LuaTable();
                        luaTable.list.add("1px");
                        luaTable.list.add("1px");
                        shape.setLineStyleConfig(luaTable);
                    }
                }
            } else {
                shape.setLineStyle(0);
            }

            // A thickness that is absent or does not match DIMENSION_FORMAT falls back to 1px.
            if (!parseThickness(shapeTable, shape, null)) {
                shape.setThickness("1px");
            }

            result = true;
        }

        return result;
    }

    private static boolean parseThickness(LuaTable shapeTable, LineShape shape, LuaTable storedTable) {
        // The value must convert to a String matching DIMENSION_FORMAT. Only then are the shape
        // and a given storedTable changed, so a failure keeps the previous thickness.
        Object value = CommonUtil.convertValue(shapeTable.getTable("thickness"), 2);
        boolean valid = false;
        String thickness;
        if (value != null) {
            thickness = (String) value;
            valid = CommonUtil.matchesFormat(thickness, Shape.DIMENSION_FORMAT);
            if (valid) {
                shape.setThickness(thickness);
                valid = true;
                if (storedTable != null) {
                    storedTable.setTable("thickness", value);
                }
            }
        }

        return valid;
    }

    /**
     * Entries for which CommonUtil.convertValue(item, 2) returns null are skipped, and every other entry must
     * match DIMENSION_FORMAT. The config is stored only when all entries pass.
     */
    private static boolean parseLineStyleConfig(LuaTable shapeTable, LineShape shape, LuaTable storedTable) {
        boolean allValid = false;
        Object configValue = shapeTable.getTable("lineStyleConfig");
        boolean result = false;
        if (configValue instanceof LuaTable) {
            LuaTable config = (LuaTable) configValue;
            // A config with fewer than two entries fails without scanning.
            if (config.size() < 2) {
                result = false;
            } else {
                // The loop stops early at the first entry that converts to a non-matching string,
                // with allValid still false. Running out of entries is the only path that sets it
                // true.
                Enumeration elements = config.list.elements();

                Object item;
                do {
                    if (!elements.hasMoreElements()) {
                        allValid = true;
                        break;
                    }

                    item = elements.nextElement();
                    item = CommonUtil.convertValue(item, 2);
                } while (item == null || CommonUtil.matchesFormat((String) item, Shape.DIMENSION_FORMAT));

                if (allValid) {
                    shape.setLineStyleConfig(config);
                    if (storedTable != null) {
                        storedTable.setTable("lineStyleConfig", configValue);
                    }
                }

                result = allValid;
            }
        }

        return result;
    }


    private static boolean parseLineStyle(LuaTable shapeTable, LineShape shape, LuaTable storedTable) {
        // Code 1 gives a Double that is truncated toward zero: 1.9 becomes 1 and is accepted,
        // while 2 or -1 is rejected. storedTable receives the Double itself, not the truncated
        // int.
        Object value = CommonUtil.convertValue(shapeTable.getTable("lineStyle"), 1);
        boolean valid;
        if (value != null) {
            int lineStyle = (int) ((double) (Double) value);
            valid = true;
            if (lineStyle == 0) {
                shape.setLineStyle(0);
            } else if (lineStyle == 1) {
                shape.setLineStyle(1);
            } else {
                valid = false;
            }
        } else {
            valid = false;
        }

        if (valid && storedTable != null) {
            storedTable.setTable("lineStyle", value);
        }

        return valid;
    }


    /**
     * Only String values are accepted. If ColorUtil.toColor throws, the color stays as it was and false is
     * returned.
     */
    private static boolean parseStrokeColor(LuaTable shapeTable, Shape shape, LuaTable storedTable) {
        boolean valid = false;
        Object value = shapeTable.getTable("strokeColor");
        if (value instanceof String) {
            try {
                shape.setStrokeColor(ColorUtil.toColor(value));
                if (storedTable != null) {
                    storedTable.setTable("strokeColor", value);
                }
                valid = true;
            } catch (Exception ignored) {
            }
        }

        return valid;
    }


    /**
     * Valid only for exactly two points, each a two-element list of strings matching
     * CommonUtil.COORDINATE_FORMAT. On failure neither the shape nor storedTable changes.
     */
    private boolean parsePoints(LuaTable shapeTable, LineShape shape, LuaTable storedTable) {
        Object value = shapeTable.getTable("points");
        boolean valid = false;
        LuaTable points;
        if (value instanceof LuaTable) {
            points = (LuaTable) value;
            if (points.size() == 2) {
                Enumeration elements = points.list.elements();

                // Iteration stops at the first invalid point, so valid ends true only if both
                // points pass.
                while (elements.hasMoreElements()) {
                    valid = isValidPoint(elements.nextElement());
                    if (!valid) {
                        break;
                    }
                }
            }
        } else {
            points = null;
        }

        if (valid) {
            if (storedTable != null) {
                storedTable.setTable("points", value);
            }

            shape.setPoints(points);
        }

        return valid;
    }

    private static boolean isValidPoint(Object value) {
        boolean valid = false;
        if (value instanceof LuaTable) {
            LuaTable point = (LuaTable) value;
            // Both entries must convert to strings matching COORDINATE_FORMAT. A point with one or
            // three entries, or with an entry that converts to null, is invalid.
            if (point.list.size() == 2) {
                Object first = point.list.elementAt(0);
                Object second = point.list.elementAt(1);
                Object firstValue = CommonUtil.convertValue(first, 2);
                Object secondValue = CommonUtil.convertValue(second, 2);

                valid = firstValue != null && secondValue != null
                        && CommonUtil.matchesFormat((String) firstValue, CommonUtil.COORDINATE_FORMAT)
                        && CommonUtil.matchesFormat((String) secondValue, CommonUtil.COORDINATE_FORMAT);
            }
        }

        return valid;
    }


    public final void updateShapes(LuaTable shapesData) {
        // Applies partial updates in place. Entries that are not tables, lack a shapeid or name an
        // unknown one are skipped silently, whereas appendShapes throws on such input.
        int count = shapesData.list.size();
        if (count > 0) {
            boolean changed = false;

            for (int index = 0; index < count; ++index) {
                Object item = shapesData.list.elementAt(index);
                if (item instanceof LuaTable) {
                    LuaTable shapeTable = (LuaTable) item;
                    Object idValue = CommonUtil.convertValue(shapeTable.getTable("shapeid"), 2);
                    if (idValue != null) {
                        String shapeId = (String) idValue;
                        if (!shapeId.isEmpty()) {
                            Shape shape = this.shapes.get(shapeId);
                            if (shape != null) {
                                LuaTable storedTable = this.shapeTables.get(shapeId);
                                Object shapeType = CommonUtil.convertValue(shapeTable.getTable("shapeType"), 1);
                                // A missing shapeType is treated as a line here, while any
                                // convertible non-zero type skips the entry.
                                if (shapeType == null || (int) ((double) (Double) shapeType) == 0) {
                                    LineShape lineShape = (LineShape) shape;
                                    // Each field is parsed on its own: an absent or invalid field
                                    // keeps the shape's current value, and each accepted value is
                                    // also written into the stored source table, so shapesData
                                    // reflects the update. Points still need exactly two valid
                                    // entries.
                                    boolean pointsChanged = parsePoints(shapeTable, lineShape, storedTable);
                                    boolean colorChanged = parseStrokeColor(shapeTable, lineShape, storedTable);
                                    boolean styleChanged = parseLineStyle(shapeTable, lineShape, storedTable);
                                    boolean configChanged = false;
                                    // The style is checked after this update, so switching to
                                    // style 1 without a config gives the 1px, 1px default only
                                    // when the shape has no config yet.
                                    if (lineShape.getLineStyle() == 1) {
                                        configChanged = parseLineStyleConfig(shapeTable, lineShape, storedTable);
                                        if (!configChanged && lineShape.getLineStyleConfig() == null) {
                                            LuaTable defaultConfig = new LuaTable();
                                            defaultConfig.list.add("1px");
                                            defaultConfig.list.add("1px");
                                            lineShape.setLineStyleConfig(defaultConfig);
                                            if (storedTable != null) {
                                                storedTable.setTable("lineStyleConfig", defaultConfig);
                                            }
                                        }
                                    }

                                    boolean thicknessChanged = parseThickness(shapeTable, lineShape, storedTable);
                                    // The redraw is posted once per call, after all entries, and
                                    // only if at least one field was accepted. Filling in the
                                    // default config alone does not count.
                                    if (pointsChanged || colorChanged || styleChanged || configChanged || thicknessChanged) {
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (changed && this.viewState == KONY_WIDGET_RESTORE) {
                KonyMain.postToUi(new UpdateShapesTask(this));
            }

        }
    }

    public final void removeShapes(LuaTable shapeIds) {
        // Ids are looked up as map keys, so an unknown id, or one that is not equal to a stored
        // String key, is ignored.
        int count = shapeIds.list.size();
        if (count > 0) {
            boolean removedAny = false;

            for (int index = 0; index < count; ++index) {
                Object shapeId = shapeIds.list.elementAt(index);
                if (this.shapes.remove(shapeId) != null) {
                    // Dropping the source table from shapesData's list depends on it being the
                    // same object that was loaded or appended there, and on shapesData holding a
                    // LuaTable whenever shapes is not empty.
                    Object removedTable = this.shapeTables.remove(shapeId);
                    ((LuaTable) super.getTable("shapesData")).list.remove(removedTable);
                    removedAny = true;
                }
            }

            if (removedAny && this.viewState == KONY_WIDGET_RESTORE) {
                KonyMain.postToUi(new RemoveShapesTask(this));
            }

        }
    }

    public final void clear() {
        // super.setTable is used so no view update runs through this class's setTable. This also
        // lets applyViewProperty call clear without re-entering itself.
        super.setTable("shapesData", null);
        this.shapes.clear();
        this.shapeTables.clear();
        if (this.viewState == KONY_WIDGET_RESTORE) {
            // The task hands the now-empty map to the view.
            KonyMain.postToUi(new ClearShapesTask(this));
        }

    }

    @Override
    public final void cleanup() {
        // canvas is null when no view was ever built.
        if (this.canvas != null) {
            this.canvas.cleanup();
            this.canvas = null;
        }

        this.shapes.clear();
        this.shapeTables.clear();
        // Back in BACKUP, the tasks and applyViewProperty stop touching the view. The maps are
        // emptied here, but the shapesData entry is not removed.
        this.viewState = KONY_WIDGET_BACKUP;
        super.cleanup();
    }

    @Override
    public final void setTable(Object key, Object value) {
        // The value is always stored. The view is updated only once it exists; before that,
        // getWidget reads the value later.
        super.setTable(key, value);
        if (this.viewState == KONY_WIDGET_RESTORE) {
            this.updateViewProperty(key, value);
        }
    }

    @Override
    protected final void applyViewProperty(Object key, Object value) {

        // Before the view exists there is nothing to apply, because getWidget reads the stored
        // values instead.
        if (this.viewState == KONY_WIDGET_BACKUP) {
            return;
        }
        // Attribute names are interned, so identity comparison is used
        String name = ((String) key).intern();
        boolean visible;
        if (name == ATTR_WIDGET_ISVISIBLE) {
            Object visibleValue = CommonUtil.convertValue(value, 0);
            if (visibleValue != null) {
                visible = (Boolean) visibleValue;
                this.canvas.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        } else if (name == ATTR_WIDGET_SKIN) {
            if (value != null && value != LuaNil.nil) {
                Skin skin = SkinUtil.toSkin(value);
                this.canvas.setSkin(skin);
            } else {
                this.canvas.setSkin(null);
            }
        } else if (name == "shapesData") {
            if (value instanceof LuaTable) {
                this.loadShapes(value);
                this.canvas.requestLayout();
            } else {
                this.clear();
            }
        } else {
            // Other keys go to LuaWidget with the interned name.
            super.applyViewProperty(name, value);
        }

    }

    @Override
    public final LuaWidget createClone() {
        // The clone is built from this widget as its table and copies its properties. Its shape
        // maps stay empty until its own getWidget parses shapesData.
        ShapesCanvas shapesCanvas = new ShapesCanvas(this);
        shapesCanvas.copyProperties(this);
        shapesCanvas.setSegUIWidgetType();
        Object visibleValue = super.getTable(ATTR_WIDGET_ISVISIBLE);
        visibleValue = CommonUtil.convertValue(visibleValue, 0);
        if (visibleValue != null) {
            // Visibility is re-applied through setVisibility, which stores it and changes the
            // clone's view only if one exists.
            shapesCanvas.setVisibility((Boolean) visibleValue);
        }

        // Left and right properties are mirrored for right-to-left layouts, unless this widget's
        // layout was already swapped.
        if (!this.isLayoutSwaped && this.isMirroringFlexPropertiesRequiredForRTL()) {
            shapesCanvas.swapLeftAndRightProperties();
        }

        return shapesCanvas;
    }
}
