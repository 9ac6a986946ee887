/*
 * Sits between the project list screen and CXEProjectManager. getUserProject loads all projects,
 * keeps them in the list field and hands them to the view. The rename and delete actions take an
 * index into that same list, so getUserProject must have run first. Each of those actions opens a
 * dialog, makes the database change only on the positive button, and then reports success to
 * CXEProjectView or shows a toast on failure.
 */
package com.ixnevex.cxeeditor.impl;

import android.content.Context;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.dialog.CXEDialogCommon;
import com.ixnevex.cxeeditor.impl.utils.CXEProjectFileUtils;
import com.ixnevex.cxeeditor.impl.view.CXEDialogInput;

import java.util.ArrayList;
import java.util.List;

class CXEProjectPresenter {

    /**
     * The result of the last getUserProject call, null until that call runs.
     */
    private List<CXEProjectModel> list;
    private Context context;
    private CXEProjectView view;

    public CXEProjectPresenter(Context context, CXEProjectView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * 修改工程名字
     * @param position
     */
    public void changeProject(int position) {
        showChangeProjectDialog(position);
    }

    /**
     * 删除工程
     * @param position
     */
    public void delteteProject(int position) {
        showDeleteProjectDialog(position);
    }

    /**
     * 新加一个工程
     */
    public void addProject() {
        addProjectDialog();
    }

    /**
     * 获取CXE工程列表
     */
    public void getUserProject() {
        list = CXEProjectManager.selectProject(context);
        // selectProject returns null for an empty table or a failed query; an empty list spares
        // the view and later index lookups any null checks.
        if (list == null) {
            list = new ArrayList<>();
        }
        view.replaceList(list);
    }

    /**
     * 显示变更工程名字Dialog
     * @param position
     */
    private void showChangeProjectDialog(final int position) {
        final CXEDialogInput.Builder builder = new CXEDialogInput.Builder(context);
        // The current name pre-fills the input.
        builder.setMessage(list.get(position).getName());
        builder.setTitle(context.getString(R.string.change_project_name));
        builder.setHint(context.getString(R.string.input_project_name));
        builder.setPositiveButton(context.getString(R.string.ok),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        String name = builder.getInputConten();
                        // An empty name is rejected with a toast, and the dialog closes either
                        // way, so the user must reopen it to retry.
                        if (CXEStringUtil.isEmpty(name)) {
                            CXEToastutils.showShort(context, context.getString(R.string.project_name_not_null));
                        } else {
                            changeDBProject(position, name);
                        }
                        dialog.dismiss();
                    }

                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create(false).show();
    }

    /**
     * 变更工程名字
     * @param position
     * @param name
     */
    private void changeDBProject(final int position, final String name) {
        final CXEProjectModel model = list.get(position);
        // The in-memory model is renamed before the update, so it holds the new name whether or
        // not the database accepts it.
        model.setName(name);
        if (CXEProjectManager.updateProjectName(context, model.getId(), name)) {
            view.changeSuccess(position, model);
        } else {
            CXEToastutils.showShort(context, context.getString(R.string.change_project_fail));
        }
    }

    /**
     * 显示删除工程dialog框
     * @param position
     */
    private void showDeleteProjectDialog(final int position) {
        final CXEDialogCommon.Builder builder = new CXEDialogCommon.Builder(context);
        builder.setTitle(context.getString(R.string.confirm_deletion_project));
        builder.setPositiveButton(context.getString(R.string.ok),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        deleteProjectDB(position);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(context.getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create(false).show();
    }

    /**
     * 删除工程
     * @param position
     */
    private void deleteProjectDB(final int position) {
        // The database row and its data file go first; the project files for the uuid are removed
        // only when that succeeds, and then the view is told which position to drop.
        if (CXEProjectManager.delProject(context, list.get(position).getId(), list.get(position).getUuid())) {
            CXEProjectFileUtils.getInstance().deletePeojectDelFiles(list.get(position).getUuid());
            view.deleteSuccess(position);
        } else {
            CXEToastutils.showShort(context, context.getString(R.string.delete_project_fail));
        }
    }

    /**
     * 添加一个工程
     */
    private void addProjectDialog() {
        // Only forwards to view.addSuccess with null; no dialog is shown and no row is created
        // here.
        view.addSuccess(null);
    }


}
