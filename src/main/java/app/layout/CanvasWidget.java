/*
 * Keeps line shapes for a scriptable canvas in two forms: the raw LuaTables in the "shapesData"
 * property, and parsed shapes in shapesById, with their source tables in shapeTables, both keyed
 * by shape id. While the widget is in backup state, property writes are only stored. The first
 * getWidget call builds the CanvasView, parses shapesData and switches to restore state. From then
 * on, addShapes, updateShapes, removeShapes and clear edit the maps and post a runnable that
 * pushes the maps to the view on the main thread. Invalid input raises LuaError 6001 for a missing
 * or invalid mandatory value and 6002 for a duplicate id. cleanup drops the view and returns to
 * backup state.
 */
package app.layout;

import runtime.ValueUtils;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ViewStyle;
import com.solvavo.api.ui.ColorParser;
import com.solvavo.api.ui.CopyMode;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Canvas widget (type "LuaCanvas") that draws the shapes given in its "shapesData" property.
 */
public final class CanvasWidget extends LuaWidget {
    // ----- Constants ------------------------------------------------------------------------
    private static final String ATTR_WIDGET_SHAPESDATA = "shapesData";
    /**
     * Keys read from each shape entry. updateShapes also uses them to write accepted values back
     * into the stored shape table.
     */
    private static final String ATTR_WIDGET_SHAPE_ID = "shapeid";
    private static final String ATTR_WIDGET_SHAPE_TYPE = "shapeType";
    private static final String ATTR_WIDGET_SHAPE_STROKECOLOR = "strokeColor";
    private static final String ATTR_WIDGET_SHAPE_LINESTYLE = "lineStyle";
    private static final String ATTR_WIDGET_SHAPE_LINESTYLECONFIG = "lineStyleConfig";
    private static final String ATTR_WIDGET_SHAPE_THICKNESS = "thickness";
    private static final String ATTR_WIDGET_SHAPE_POINTS = "points";

    // ----- Member variables -----------------------------------------------------------------
    CanvasView canvasView = null;
    /**
     * Parsed shapes by id, kept in insertion order. This map itself is what setShapes hands to the
     * view, so the view sees shapes in the order they were added, and later edits reach it when
     * the next refresh task runs.
     */
    LinkedHashMap<String, Shape> shapesById = new LinkedHashMap<String, Shape>();
    /**
     * Source table of each shape under the same id as shapesById; every add and remove touches
     * both maps so their key sets match. updateShapes writes accepted values into these tables,
     * and removeShapes uses them to find the entry to drop from shapesData.
     */
    private HashMap<String, LuaTable> shapeTables = new HashMap<String, LuaTable>();

    // ----- LUA OBJECT CREATION AND INITIALIZATION -------------------------------------------
    /** Creates the widget from the given table; used when cloning. */
    public CanvasWidget(LuaTable layout) {
        // Copy path used by createClone, which then calls copyProperties and reapplies visibility
        // itself.
        super(layout, CopyMode.propertiesOnly());
    }

    /** Creates the widget from the given property tables. */
    public CanvasWidget(LuaTable template, LuaTable layout, LuaTable semantics) {
        // The capacity hint is the total entry count of the three tables, with a null table
        // counting as zero. The template is read unconditionally just below, so it must not be
        // null even though the hint tolerates it.
        super(0, (template != null ? template.map.size() : 0) + (layout != null ? layout.map.size() : 0)
                + (semantics != null ? semantics.map.size() : 0), 1.0f, true);
        super.setTable(LuaWidget.ATTR_WIDGET_ID, template.getTable(LuaWidget.ATTR_WIDGET_ID));
        super.init(template, layout, semantics);

        // Skin, visibility and shapesData are copied from the template only when present (not
        // nil). They reach the view later, when getWidget builds it.
        Object oSkin = template.getTable(LuaWidget.ATTR_WIDGET_SKIN);
        if (oSkin != LuaNil.nil) {
            super.setTable(LuaWidget.ATTR_WIDGET_SKIN, oSkin);
        }
        Object oVisible = template.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
        if (oVisible != LuaNil.nil) {
            super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, oVisible);
        }
        Object oShapes = template.getTable(ATTR_WIDGET_SHAPESDATA);
        if (oShapes != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_SHAPESDATA, oShapes);
        }
    }

    /** Retrieves this widget's view for the current activity context. */
    public View getWidget() {
        // A cached view is returned as is. A new view is built only while in backup state;
        // otherwise whatever canvasView holds is cached and returned.
        if (widgetView != null) return widgetView;
        if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            canvasView = new CanvasView(com.solvavo.android.KonyMain.getActContext());

            Object oVisible = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
            if (oVisible != LuaNil.nil) {
                // An uncoercible value leaves the view's default visibility. false maps to
                // INVISIBLE, which hides the view but keeps its layout space.
                oVisible = ValueUtils.coerce(oVisible, ValueUtils.TYPE_BOOLEAN);
                if (oVisible != null) {
                    canvasView.setVisibility((Boolean)oVisible? View.VISIBLE: View.INVISIBLE);
                }
            }

            Object oStyle = super.getTable(LuaWidget.ATTR_WIDGET_SKIN);
            if (oStyle != LuaNil.nil) {
                ViewStyle style = SkinResolver.resolve(oStyle);
                canvasView.setStyle(style);
            }

            Object oShapes = super.getTable(ATTR_WIDGET_SHAPESDATA);
            // Only a table is parsed. A parse error propagates out of getWidget before the state
            // switch below, so the widget stays in backup state and widgetView stays unset.
            if (oShapes instanceof LuaTable) {
                loadShapesData(oShapes);
            }
            
            // Restore state is what lets setVisibility, setTable and the shape operations reach
            // the view from now on.
            widgetState = LuaWidget.KONY_WIDGET_RESTORE;
            setWidgetEvents();
            if (KonyMain.widgetIdsEnabled) {
                setWidgetID(canvasView);
            }
        }
        widgetView = canvasView;
        return widgetView; 
    }
    
    /** Returns the parent. */
    public LuaWidget getParent() {
        return this.parentWidget;
    }
    
    /** Returns the parent's width. */
    public int getWidth() {
        // Requires a parent widget; with none set this dereferences null.
        return parentWidget.getWidth();
    }
    
    /** Returns an empty property table. */
    public Hashtable getProperties() {
        return new Hashtable();
    }
    
    /** Returns the given attribute property. */
    public Object getProperty(String key) {
        return super.getTable(key);
    }
    
    /** Returns the ID of this widget. */
    public String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    /** Shows or hides the view. */
    public void setVisibility(boolean visible) {
        // The value is always stored, so getWidget can apply it if the view does not exist yet.
        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(visible));
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            canvasView.setVisibility(visible? View.VISIBLE: View.INVISIBLE);
        }
    }
    
    /** Returns a printable string of this widget. */
    public final String toString() {
        return "LuaCanvas: " + getTable(ATTR_WIDGET_ID);
    }

    /** Parses shapes and stores them in shapesById, then applies them to CanvasView.
     * Handles any validations before adding shapes. */
    private void loadShapesData(Object oShapes) {
        // Both maps are cleared first, so a new shapesData replaces the old shapes instead of
        // merging. On failure parseShapes has already rolled back every shape it added, so the
        // view receives an empty map before the error is rethrown.
        shapesById.clear();
        shapeTables.clear();
        try {
            parseShapes((LuaTable)oShapes);
            canvasView.setShapes(shapesById);
        } catch (Exception e) {
            canvasView.setShapes(shapesById);
            throw e;
        }
    }

    /** Adds the given shapes. */
    public void addShapes(LuaTable shapes) {
        // Parsing happens first, so an invalid entry throws before shapesData is touched, and
        // shapes from earlier calls stay intact. An id that already exists raises 6002.
        parseShapes(shapes);

        // Add the shapes to table field
        Object oShapes = super.getTable(ATTR_WIDGET_SHAPESDATA);
        // Every entry of the given list is appended, including non-table entries that parseShapes
        // skipped. If shapesData is not a table, the new shapes live only in the maps.
        if (oShapes instanceof LuaTable) {
            ((LuaTable)oShapes).list.addAll(shapes.list);
        }

        // Refresh the canvas view
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            // The task reads the maps when it runs, not when it is posted. In backup state no task
            // is posted.
            KonyMain.runOnMainThread(new CanvasRefreshTask(this));
        }
    }

    /** Coerces shapes and throws exceptions.
     * Does not set shapes on canvasView. */
    private void parseShapes(LuaTable shapes) {
        // Entries are handled in list order, and non-tables are skipped without error. The first
        // invalid entry aborts the call: all shapes it already added are removed from both maps
        // and the error is rethrown. Example: with [A valid, B without points], A is stored, then
        // B raises 6001 and A is removed again.
        int n = shapes.list.size();
        if (n <= 0) return;
        Vector<String> addedShapeIds = new Vector<String>();
        for (int i = 0; i < n; i++) {
            Object oShape = shapes.list.elementAt(i);
            if (!(oShape instanceof LuaTable)) continue;
            LuaTable shapeTable = (LuaTable)oShape;
            LineShape shape = null;
            try {
                // Mandatory field: shape Id
                Object oId = shapeTable.getTable(ATTR_WIDGET_SHAPE_ID);
                oId = ValueUtils.coerce(oId, ValueUtils.TYPE_STRING);
                // coerce yields null when the id cannot be turned into a string. A missing id and
                // an empty id both raise 6001.
                if (oId == null) {
                    throw new LuaError(6001,
                        "Invalid shapesData",
                        "shapesData does not have mandatory value " +
                        ATTR_WIDGET_SHAPE_ID);
                }
                String shapeId = (String)oId;
                if (shapeId.isEmpty()) {
                    throw new LuaError(6001,
                        "Invalid shapesData",
                        "shapesData does not have mandatory value " +
                        ATTR_WIDGET_SHAPE_ID);
                }
                // Checks against shapes stored before this call and shapes added earlier in this
                // same call, so a list repeating an id fails at the second occurrence.
                if (shapesById.containsKey(shapeId)) {
                    throw new LuaError(6002,
                        "Invalid shapesData",
                        "shapesData has duplicate shape identifier " + shapeId);
                }

                // Mandatory field: shapeType
                Object oShapeType = shapeTable.getTable(ATTR_WIDGET_SHAPE_TYPE);
                oShapeType = ValueUtils.coerce(oShapeType, ValueUtils.TYPE_NUMBER);
                // Only type 0, a line, passes. A missing type and any other number both raise
                // 6001. The value is truncated, so 0.7 becomes 0 and is accepted.
                boolean processed = (oShapeType != null) &&
                    (((Double)oShapeType).intValue() == 0);
                if (!processed) {
                    throw new LuaError(6001,
                        "Invalid shapesData",
                        "shapesData does not have mandatory value " +
                        ATTR_WIDGET_SHAPE_TYPE);
                }

                // Line
                int shapeType = ((Double)oShapeType).intValue();
                if (shapeType == 0) {
                    // Points are mandatory. If they fail, no other property is read and 6001 is
                    // raised below.
                    shape = new LineShape();

                    // points - mandatory
                    if (applyPoints(shapeTable, shape, null)) {
                        // strokeColor - defaults to black if not provided
                        if (!applyStrokeColor(shapeTable, shape, null)) {
                            // 0xff000000 is opaque black in ARGB.
                            shape.setStrokeColor(0xff000000);
                        }

                        // lineStyle - defaults to 0 if not provided
                        if (!applyLineStyle(shapeTable, shape, null)) {
                            // A missing or unrecognised lineStyle becomes 0. lineStyleConfig is
                            // read only when the style is 1.
                            shape.setLineStyle(0);
                        } else if (shape.getLineStyle() == 1) {
                            // lineStyleConfig - defaults to "1px", "1px" if not provided
                            if (!applyLineStyleConfig(shapeTable, shape, null)) {
                                // Default dash configuration of two "1px" entries.
                                LuaTable lineStyleConfig = new LuaTable();
                                lineStyleConfig.list.add("1px");
                                lineStyleConfig.list.add("1px");
                                shape.setLineStyleConfig(lineStyleConfig);
                            }
                        }
                                                
                        // thickness - defaults to "1px" if not provided
                        if (!applyThickness(shapeTable, shape, null)) {
                            shape.setThickness("1px");
                        }
                    } else {
                        // points was invalid
                        shape = null;
                    }
                    if (shape == null) {
                        throw new LuaError(6001,
                            "Invalid shapesData",
                            "shapesData does not have mandatory value points" +
                            " for shapeType line");
                    }
                    // The id is set only after every property passed, because it is the map key
                    // used below.
                    shape.setId(shapeId);
                }

                // The id is recorded here, before the map insert below, so the rollback in the
                // catch also removes it if a later entry fails.
                addedShapeIds.add(shape.getId());
            } catch (Exception e) {
                // Rollback covers only ids added by this call; shapes from earlier calls are kept.
                for (String id: addedShapeIds) {
                    shapesById.remove(id);
                    shapeTables.remove(id);
                }
                throw e;
            }
            // shape is non-null whenever no exception was thrown, because only type 0 passes the
            // check above.
            if (shape != null) {
                shapesById.put(shape.getId(), shape);
                shapeTables.put(shape.getId(), shapeTable);
            }
        }
    }

    /**
     * Each apply helper returns false and leaves the shape unchanged when the value is missing or
     * invalid. On success it sets the shape and, when changesOut is non-null, copies the accepted
     * value into it. Thickness must be a number, alone or followed by one of THICKNESS_SUFFIXES;
     * isNumberWithUnit lowercases the value before checking the suffix.
     */
    private static boolean applyThickness(
        LuaTable shapeTable, LineShape shape, LuaTable changesOut) {
        Object o = shapeTable.getTable(ATTR_WIDGET_SHAPE_THICKNESS);
        o = ValueUtils.coerce(o, ValueUtils.TYPE_STRING);
        if ((o == null) ||
            !DimensionUtils.isNumberWithUnit((String)o, Shape.THICKNESS_SUFFIXES)) {
            return false;
        }
        shape.setThickness((String)o);
        if (changesOut != null) {
            changesOut.setTable(ATTR_WIDGET_SHAPE_THICKNESS, o);
        }
        return true;
    }

    /**
     * Needs a table with at least two entries as counted by size(). Every list entry must coerce
     * to a string that is a number with an optional THICKNESS_SUFFIXES unit.
     */
    private static boolean applyLineStyleConfig(
        LuaTable shapeTable, LineShape shape, LuaTable changesOut) {
        Object oStyle = shapeTable.getTable(ATTR_WIDGET_SHAPE_LINESTYLECONFIG);
        if (!(oStyle instanceof LuaTable)) {
            return false;
        }
        LuaTable lineStyleConfig = (LuaTable)oStyle;
        // A table with fewer than two entries is not applied
        if (lineStyleConfig.size() < 2) {
            return false;
        }
        // One bad entry rejects the whole table, and the shape keeps its previous config.
        boolean validList = true;
        for (Enumeration e = lineStyleConfig.list.elements(); e.hasMoreElements(); ) {
            Object o = e.nextElement();
            o = ValueUtils.coerce(o, ValueUtils.TYPE_STRING);
            if ((o == null) ||
                !DimensionUtils.isNumberWithUnit((String)o, Shape.THICKNESS_SUFFIXES)) {
                validList = false;
                break;
            }
        }
        if (!validList) {
            return false;
        }
        shape.setLineStyleConfig(lineStyleConfig);
        if (changesOut != null) {
            changesOut.setTable(ATTR_WIDGET_SHAPE_LINESTYLECONFIG, oStyle);
        }
        return true;
    }

    /**
     * The value is truncated and only 0 or 1 is accepted. For example, 1.9 becomes 1, while 2
     * returns false and leaves the current style.
     */
    private static boolean applyLineStyle(
        LuaTable shapeTable, LineShape shape, LuaTable changesOut) {
        Object oStyle = shapeTable.getTable(ATTR_WIDGET_SHAPE_LINESTYLE);
        oStyle = ValueUtils.coerce(oStyle, ValueUtils.TYPE_NUMBER);
        if (oStyle == null) return false;
        int lineStyle = ((Double)oStyle).intValue();
        if (lineStyle == 0) {
            shape.setLineStyle(0);
        } else if (lineStyle == 1) {
            shape.setLineStyle(1);
        } else {
            return false;
        }
        if (changesOut != null) {
            changesOut.setTable(ATTR_WIDGET_SHAPE_LINESTYLE, oStyle);
        }
        return true;
    }

    /**
     * Only a string value is parsed. A parse failure is swallowed and reported as false, so the
     * caller keeps its default or the existing color.
     */
    private static boolean applyStrokeColor(
        LuaTable shapeTable, Shape shape, LuaTable changesOut) {
        Object oColor = shapeTable.getTable(ATTR_WIDGET_SHAPE_STROKECOLOR);
        if (oColor instanceof String) {
            try {
                int color = ColorParser.parseColor(oColor);
                shape.setStrokeColor(color);
                if (changesOut != null) {
                    changesOut.setTable(ATTR_WIDGET_SHAPE_STROKECOLOR, oColor);
                }
                return true;
            } catch (Exception e) {
                // ignore
            }
        }
        return false;
    }
    
    /**
     * Points must be a table whose size() is exactly 2, and each list entry must be a two-element
     * list of x and y that coerce to numbers with an optional POINT_SUFFIXES unit. Example:
     * {{"0","0"},{"10","5"}} passes, while {{"0"},{"10","5"}} fails on the first pair.
     */
    private boolean applyPoints(
        LuaTable shapeTable, LineShape shape, LuaTable changesOut) {
        Object oPoints = shapeTable.getTable(ATTR_WIDGET_SHAPE_POINTS);
        boolean validList = (oPoints instanceof LuaTable);
        LuaTable pointsTable = null;
        if (validList) {
            pointsTable = (LuaTable)oPoints;
            validList = (pointsTable.size() == 2);
        }
        if (validList) {
            // Stays invalid if the list holds no points
            validList = false;
            for (Enumeration e = pointsTable.list.elements(); e.hasMoreElements(); ) {
                Object o = e.nextElement();
                validList = (o instanceof LuaTable);
                if (!validList) break;
                LuaTable p = (LuaTable)o;
                validList = (p.list.size() == 2);
                if (!validList) break;
                Object x = p.list.elementAt(0);
                Object y = p.list.elementAt(1);
                x = ValueUtils.coerce(x, ValueUtils.TYPE_STRING);
                y = ValueUtils.coerce(y, ValueUtils.TYPE_STRING);
                validList = (x != null) && (y != null) &&
                    DimensionUtils.isNumberWithUnit((String)x, Shape.POINT_SUFFIXES) &&
                    DimensionUtils.isNumberWithUnit((String)y, Shape.POINT_SUFFIXES);
                if (!validList) break;
            }
        }
        // Points are applied only when every pair passes, so a partly valid list changes nothing.
        if (validList) {
            if (changesOut != null) {
                changesOut.setTable(ATTR_WIDGET_SHAPE_POINTS, oPoints);
            }
            shape.setPoints(pointsTable);
        }
        return validList;
    }

    /** Updates the properties of already added shapes. */
    public void updateShapes(LuaTable shapes) {
        // Entries with a missing, empty or unknown id are skipped without error, and so are
        // entries naming a type other than 0; an absent type is allowed. Each property is applied
        // on its own, so an invalid value is ignored while the valid ones in the same entry still
        // apply. Accepted values are written back into the stored shape table.
        int n = shapes.list.size();
        if (n <= 0) return;
        boolean changed = false;
        for (int i = 0; i < n; i++) {
            Object oShape = shapes.list.elementAt(i);
            if (!(oShape instanceof LuaTable)) continue;
            LuaTable shapeTable = (LuaTable)oShape;
            
            Object oId = shapeTable.getTable(ATTR_WIDGET_SHAPE_ID);
            oId = ValueUtils.coerce(oId, ValueUtils.TYPE_STRING);
            if (oId == null)
                continue;
            String shapeId = (String)oId;
            if (shapeId.isEmpty())
                continue;

            Shape shape = shapesById.get(shapeId);
            if (shape == null) continue;
            LuaTable shapeData = shapeTables.get(shapeId);

            // Type
            Object oShapeType = shapeTable.getTable(ATTR_WIDGET_SHAPE_TYPE);
            oShapeType = ValueUtils.coerce(oShapeType, ValueUtils.TYPE_NUMBER);
            if (oShapeType != null) {
                int shapeType = ((Double)oShapeType).intValue();
                // Only line shapes are handled, so a shape's stored type is never changed here.
                if (shapeType != 0) {
                    continue;
                }
            }

            // Update the properties.
            boolean changedNow = false;

            // The points property
            changedNow |= applyPoints(shapeTable, (LineShape)shape, shapeData);

            // The stroke color property
            changedNow |= applyStrokeColor(shapeTable, shape, shapeData);

            // The line style property
            changedNow |= applyLineStyle(shapeTable, (LineShape)shape, shapeData);

            // The line style config property
            boolean lineStyleConfigChanged = false;
            // lineStyleConfig is read only if the style is 1 after the lineStyle update above.
            // When none is given and the shape has none yet, the "1px","1px" default is set and
            // stored, but that default alone does not count as a change.
            if (((LineShape)shape).getLineStyle() == 1) {
                lineStyleConfigChanged |= applyLineStyleConfig(shapeTable, (LineShape)shape, shapeData);
                if (!lineStyleConfigChanged && ((LineShape)shape).getLineStyleConfig() == null) {
                    // lineStyleConfig - defaults to "1px", "1px" if not provided
                    LuaTable lineStyleConfig = new LuaTable();
                    lineStyleConfig.list.add("1px");
                    lineStyleConfig.list.add("1px");
                    ((LineShape)shape).setLineStyleConfig(lineStyleConfig);
                    if (shapeData != null) {
                        shapeData.setTable(ATTR_WIDGET_SHAPE_LINESTYLECONFIG, lineStyleConfig);
                    }
                }
            }
            changedNow |= lineStyleConfigChanged;

            // The thickness property
            changedNow |= applyThickness(shapeTable, (LineShape)shape, shapeData);

            changed |= changedNow;
        }
        // At most one update task is posted per call, and only when at least one value was
        // accepted.
        if (changed && (widgetState == LuaWidget.KONY_WIDGET_RESTORE)) {
            KonyMain.runOnMainThread(new CanvasUpdateTask(this));
        }
    }

    /** Removes the shapes with the given ids. */
    public void removeShapes(LuaTable shapes) {
        // Entries are used directly as map keys, with no string coercion, so a numeric entry never
        // matches a string id. Unknown ids are ignored.
        int n = shapes.list.size();
        if (n <= 0) return;
        boolean removed = false;
        for (int i = 0; i < n; i++) {
            Object oId = shapes.list.elementAt(i);
            // For each removed id, its source table is also dropped from the shapesData list
            // through list.remove, which removes the first matching element.
            if (shapesById.remove(oId) != null) {
                Object oTable = shapeTables.remove(oId);
                Object oShapes = super.getTable(ATTR_WIDGET_SHAPESDATA);
                if (oShapes instanceof LuaTable) {
                    ((LuaTable)oShapes).list.remove(oTable);
                }
                removed = true;
            }
        }
        // At most one task is posted, and only if some shape was actually removed.
        if (removed && (widgetState == LuaWidget.KONY_WIDGET_RESTORE)) {
            KonyMain.runOnMainThread(new CanvasRemoveTask(this));
        }
    }

    /** Removes all shapes. */
    public void clear() {
        // Calls the base setTable directly, so this class's override does not forward the change
        // to updateProperty.
        super.setTable(ATTR_WIDGET_SHAPESDATA, null);
        shapesById.clear();
        shapeTables.clear();
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            // The clear task pushes the now empty map to the view.
            KonyMain.runOnMainThread(new CanvasClearTask(this));
        }
    }

    /** Release resources. */
    public void cleanup() {
        // Drops the view and both maps, then returns to backup state, the state in which getWidget
        // builds a view and parses shapesData.
        if (canvasView != null) {
            canvasView.cleanup();
            canvasView = null;
        }
        shapesById.clear();
        shapeTables.clear();
        widgetState = LuaWidget.KONY_WIDGET_BACKUP;
        super.cleanup();
    }
    
    /** Stores the property and applies it to the view once the view exists. */
    public void setTable(Object key, Object oValue) {
        // Always stores the value. In backup state it is applied later, when getWidget builds the
        // view.
        super.setTable(key, oValue);
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            updateProperty(key, oValue);
        }
    }

    /** Applies a property change to the view. */
    protected final void applyProperty(Object key, Object oValue) {
        // Nothing is applied before the view exists. Interning the key lets == match the interned
        // constant strings; a non-String key fails the cast.
        if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) return;
        key = ((String)key).intern();
        if (key == ATTR_WIDGET_ISVISIBLE) {
            oValue = ValueUtils.coerce(oValue, ValueUtils.TYPE_BOOLEAN);
            if (oValue != null) {
                canvasView.setVisibility((Boolean)oValue? View.VISIBLE: View.INVISIBLE);
            }
        } else if (key == ATTR_WIDGET_SKIN) {
            if ((oValue != null) && (oValue != LuaNil.nil)) {
                ViewStyle style = SkinResolver.resolve(oValue);
                canvasView.setStyle(style);
            } else {
                canvasView.setStyle(null);
            }
        } else if (key == ATTR_WIDGET_SHAPESDATA) {
            // A table replaces all shapes and requests layout directly rather than through a
            // posted task. Any other value, including nil, clears all shapes.
            if (oValue instanceof LuaTable) {
                loadShapesData(oValue);
                canvasView.requestLayout();
            } else {
                clear();
            }
        } else {
            super.applyProperty(key, oValue);
        }
    }

    /** Clones the widget. */
    public final LuaWidget createClone() {
        // Visibility is reapplied explicitly on the clone. Left and right properties are swapped
        // when RTL mirroring is required and isLayoutSwaped is false.
        CanvasWidget cloneChild = new CanvasWidget(this);
        cloneChild.copyProperties(this);
        cloneChild.setSegUIWidgetType();
        
        Object oVisible = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
        oVisible = ValueUtils.coerce(oVisible, ValueUtils.TYPE_BOOLEAN);
        if (oVisible != null) {
            cloneChild.setVisibility((Boolean)oVisible);
        }
        if (!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
            cloneChild.swapLeftAndRightProperties();
        }
        return cloneChild; 
    }

    // ----- LuaWidget overrides --------------------------------------------------------------
    public final String getType() { 
        return "LuaCanvas"; 
    }
    /**
     * Size, focus, enablement, font color and orientation calls are accepted but do nothing, and
     * the widget reports no children, so both child lookups return null.
     */
    public final void handleOrientationChange(int orientation) { }
    public final void setFocus() { }
    public final void setHeight(int height) { }
    public final void setWeight() { }
    public final void setWidth(int width) { }
    public final void setEnabled(boolean enabled){}
    public final ArrayList<LuaWidget> getChildWidgets() {
        return null; 
    }
    public final LuaWidget getChildWidget(String arg1) { 
        return null;
    }
    public final void setFontColor(Object[] arg1){ }
}
