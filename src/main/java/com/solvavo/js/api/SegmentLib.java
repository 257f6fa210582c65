package com.solvavo.js.api;

import app.layout.DataSource;
import app.layout.WidgetFactory;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.UiThreadTask;
import com.solvavo.vm.LuaTable;

/**
 * Makes the script's segment ("new kony.ui.SegmentedUI2(basicConf, layoutConf, pspConf)"): WidgetFactory
 * picks the segment's variant from its properties. Its methods are WidgetCreationLib's and the row
 * methods addDataAt(data, index[, sectionIndex, animation]), setDataAt(data, index[, sectionIndex,
 * animation]), removeAt(index[, sectionIndex, animation]) and setData(data[, animation]), done on the UI
 * thread as setting the segment's data is: with a section index, index is the row's in that section,
 * without it the row's among all rows.
 */
public final class SegmentLib extends WidgetCreationLib {
	private static final String[] rowMethods = {"addDataAt", "setDataAt", "removeAt", "setData"};
	private final String[] methodNames;

	public SegmentLib() {
		String[] widgetMethods = super.getMethods();
		methodNames = new String[widgetMethods.length + rowMethods.length];
		System.arraycopy(widgetMethods, 0, methodNames, 0, widgetMethods.length);
		System.arraycopy(rowMethods, 0, methodNames, widgetMethods.length, rowMethods.length);
	}

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final Object[] execute(int methodIndex, final Object[] args) {
		final int rowMethod = methodIndex - super.getMethods().length;
		if (rowMethod < 0) {
			return super.execute(methodIndex, args);
		}
		// the segment's own errors (a LuaError, as a missing widgetDataMap) go to the script that called
		final RuntimeException[] error = new RuntimeException[1];
		UiThreadTask task = new UiThreadTask(new Runnable() {
			@Override
			public void run() {
				try {
					executeRowMethod(rowMethod, (DataSource) args[0], args);
				} catch (RuntimeException e) {
					error[0] = e;
				}
			}
		});
		KonyMain.runOnMainThread(task);
		task.waitForCompletion();
		if (error[0] != null) {
			throw error[0];
		}
		return null;
	}

	private static void executeRowMethod(int rowMethod, DataSource segment, Object[] args) {
		if (rowMethod == 3) {
			segment.setSectionData(arg(args, 1) instanceof LuaTable ? (LuaTable) arg(args, 1) : null, arg(args, 2));
			return;
		}
		// the index follows the data, except in removeAt
		int at = rowMethod == 2 ? 1 : 2;
		int index = arg(args, at) instanceof Number ? ((Number) arg(args, at)).intValue() : 0;
		if (arg(args, at + 1) instanceof Number) {
			int section = ((Number) arg(args, at + 1)).intValue();
			if (rowMethod == 0) {
				segment.insertItems(table(args, 1), index, section, arg(args, at + 2));
			} else if (rowMethod == 1) {
				segment.updateItems(table(args, 1), index, section, arg(args, at + 2));
			} else {
				segment.removeAt(index, section, arg(args, at + 2));
			}
		} else if (rowMethod == 0) {
			segment.addDataAt(table(args, 1), index);
		} else if (rowMethod == 1) {
			segment.setDataAt(table(args, 1), index);
		} else {
			segment.removeAt(index);
		}
	}

	@Override
	public final Object createInstance(Object[] args, long handle) {
		return WidgetFactory.create(table(args, 0), table(args, 1), table(args, 2), handle);
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.SegmentedUI2";
	}
}
