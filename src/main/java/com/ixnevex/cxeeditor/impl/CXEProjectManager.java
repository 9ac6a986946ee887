/*
 * Stores projects in the cxe_project SQLite table through the CXEDbHelper singleton and keeps the
 * files tied to them in step. Every statement is built as text: string values pass through
 * escapeSql and numeric strings through numericSql before concatenation. The query and update
 * methods catch their own exceptions and report them as -1, false or null. addProject is the
 * creation path: it picks a free default name, inserts the row, reads back its id with
 * last_insert_rowid(), bumps a projectNum counter in shared preferences and broadcasts the new
 * model. Deleting and changing the thumbnail also remove stale preview files from the app cache
 * directory.
 */
package com.ixnevex.cxeeditor.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineDataCreator;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.utils.CXESharedPreferencesUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

 class CXEProjectManager {

    /**
     * 插入工程
     *
     * @param context
     * @param project
     * @return
     */
    public static int insertProject(Context context, CXEProjectModel project) {
        String sql = "";
        // Stays -1 when the insert or the id lookup throws; callers treat -1 as failure.
        int id = -1;
        // A null project returns -1 before the database is touched.
        if (project == null) {
            return -1;
        }
        CXEDbHelper helper = CXEDbHelper.getInstance(context);
        // Text columns are quoted and escaped; duration, saved and screen_type are written as bare
        // numbers, and first_url is not part of this insert.
        sql = "insert into cxe_project" +
                "(name,uuid,duration,img,create_date,modify_date,data_file,saved,screen_type)" +
                "values('" + escapeSql(project.getName()) + "'," +
                "'" + escapeSql(project.getUuid()) + "'," +
                "" + project.getDuration() + "," +
                "'" + escapeSql(project.getImg()) + "'," +
                "'" + escapeSql(project.getCreteDate()) + "'," +
                "'" + escapeSql(project.getModifyDate()) + "'," +
                "'" + escapeSql(project.getDataFile()) + "'," +
                "" + project.getSaved() + "," +
                "" + project.getScreenType() +
                ");";
        try {
            helper.execSql(sql);
            // Must follow the insert on the same helper, since last_insert_rowid() reports the
            // most recent insert on that connection.
            id = selectLastInsertId(context);
        } catch (Exception e) {
        }
        return id;


    }

    /**
     * 删除工程
     *
     * @param context
     * @param id
     * @param projectUUID
     * @return
     */
    public static boolean delProject(Context context, int id, String projectUUID) {
        String sql = "";
        CXEDbHelper helper = CXEDbHelper.getInstance(context);
        // id is an int, so it goes into the SQL unquoted.
        sql = "delete from cxe_project where id=" + id;
        try {
            // Reads the row first because its data file and image paths are still needed after the
            // row is gone; an id with no row counts as already deleted and returns true.
            CXEProjectModel model = selectProject(context, id);
            if (model == null) {
                return true;
            }
            CXETimelineDataCreator.createInstance();
            // The data file is stored as a URL string and is parsed before the delete, so a value
            // that is not a valid URL throws here, the method returns false and the row stays.
            URL url = new URL(model.getDataFile());
            helper.execSql(sql);
            //删除对应AndroidEditor文件
            File file = new File(url.getPath());
            if (file.exists()) {
                file.delete();
            }
            //删除缓存目录中的预览图
            if (model.getImg() != null) {
                file = new File(model.getImg());
                // A preview is removed only when its path lies inside the app cache directory;
                // images stored elsewhere are left alone.
                if (file.exists() && model.getImg().contains(context.getCacheDir().getPath())) {
                    file.delete();
                }
            }
            // File deletions are not checked, so true means only that the row delete ran.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 更新工程的时长
     *
     * @param context
     * @param id
     * @param duration
     * @return
     */
    public static boolean updateProjectDuration(Context context, int id, String duration) {
        String sql = "";
        CXEDbHelper helper = CXEDbHelper.getInstance(context);
        try {
            // modify_date is refreshed as epoch milliseconds in text; a duration that is not
            // numeric throws in numericSql, and the method returns false without updating.
            sql = "update cxe_project" +
                    " set " +
                    "modify_date='" + System.currentTimeMillis() + "'," +
                    "duration=" + numericSql(duration) +
                    " where id=" + id + ";";
            helper.execSql(sql);
            return true;
        } catch (Exception e) {
            return false;
        }


    }

    /**
     * 更新工程的一个预览图
     *
     * @param context
     * @param id
     * @param img
     * @param duration
     * @return
     */
    public static boolean updateProjectImg(Context context, String firstUrl, int id, String img, String duration) {
        String sql = "";
        // When a new image is given it is compared with the stored one: the same path clears img
        // so that column is left unchanged, and a different path deletes the old preview if it
        // lies in the cache directory.
        if (img != null) {
            CXEProjectModel model = selectProject(context, id);
            // getImg substitutes a fixed fallback string for a null column, so this null check
            // passes for rows without an image and the comparison runs against that fallback.
            if (model != null && model.getImg() != null) {
                if (model.getImg().equals(img)) {
                    img = null;
                } else {
                    //删除缓存目录中的旧预览图
                    File file = new File(model.getImg());
                    if (file.exists() && model.getImg().contains(context.getCacheDir().getPath())) {
                        file.delete();
                    }
                }
            }
        }

        CXEDbHelper helper = CXEDbHelper.getInstance(context);
        try {
            // Both branches refresh modify_date and write duration and first_url; only the second
            // also writes img, so passing img as null keeps the stored image.
            if (img == null) {
                sql = "update cxe_project" +
                        " set " +
                        "modify_date='" + System.currentTimeMillis() + "'," +
                        "duration=" + numericSql(duration) + "," +
                        "first_url='" + escapeSql(firstUrl) + "'" +
                        " where id=" + id + ";";
            } else {
                sql = "update cxe_project" +
                        " set " +
                        "img='" + escapeSql(img) + "'," +
                        "modify_date='" + System.currentTimeMillis() + "'," +
                        "duration=" + numericSql(duration) + "," +
                        "first_url='" + escapeSql(firstUrl) + "'" +
                        " where id=" + id + ";";

            }
            helper.execSql(sql);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 更新工程名字
     *
     * @param context
     * @param id
     * @param name
     * @return
     */
    public static boolean updateProjectName(Context context, int id, String name) {
        String sql = "";
        CXEDbHelper helper = CXEDbHelper.getInstance(context);
        // Renaming also bumps modify_date, which moves the project to the top of the list returned
        // by selectProject(Context).
        sql = "update cxe_project" +
                " set " +
                "name='" + escapeSql(name) + "'," +
                "modify_date='" + System.currentTimeMillis() + "'" +
                " where id=" + id + ";";
        try {
            helper.execSql(sql);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 查询所有工程
     *
     * @param context
     * @return
     */
    public static List<CXEProjectModel> selectProject(Context context) {
        String sql = "";
        CXEDbHelper helper = CXEDbHelper.getInstance(context);
        Cursor cursor = null;
        // Newest modification first.
        sql = "select * from cxe_project order by modify_date desc;";
        try {
            cursor = helper.Query(sql);
            // An empty table, like any exception, ends in null rather than an empty list;
            // CXEProjectPresenter.getUserProject replaces null with an empty list.
            if (cursor.getCount() > 0) {
                List<CXEProjectModel> projects = new ArrayList<>();
                while (cursor.moveToNext()) {
                    CXEProjectModel project = new CXEProjectModel();
                    project.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    project.setName(cursor.getString(cursor.getColumnIndex("name")));
                    project.setModifyDate(cursor.getString(cursor.getColumnIndex("modify_date")));
                    project.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    project.setImg(cursor.getString(cursor.getColumnIndex("img")));
                    project.setDataFile(cursor.getString(cursor.getColumnIndex("data_file")));
                    project.setDuration(cursor.getDouble(cursor.getColumnIndex("duration")));

                    project.setSaved(cursor.getInt(cursor.getColumnIndex("saved")));
                    // Unlike the by-id lookup, this query also fills first path and screen type,
                    // which the adapter uses for thumbnails.
                    project.setFirstPath(cursor.getString(cursor.getColumnIndex("first_url")));

                    project.setScreenType(cursor.getInt(cursor.getColumnIndex("screen_type")));

                    projects.add(project);
                }
                cursor.close();
                return projects;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;

    }

    /**
     * 判断是不是存在这个工程名字
     *
     * @return
     */
    public static boolean existThisName(Context context, String name) {
        String sql = "";
        CXEDbHelper helper = CXEDbHelper.getInstance(context);
        // Exact match on name; the value is escaped, so a name containing a quote still forms
        // valid SQL.
        sql = "select * from cxe_project" +
                " where " +
                "name='" + escapeSql(name) + "';";
        try {
            Cursor cursor = helper.Query(sql);
            try {
                if (cursor.getCount() > 0) {
                    return true;
                }
            } finally {
                // The cursor is closed on both the found and not-found paths; a query error counts
                // as the name not existing.
                cursor.close();
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 通过ID查找工程
     *
     * @return
     */
    public static CXEProjectModel selectProject(Context context, int id) {
        Cursor cursor = null;
        String sql = "";
        CXEDbHelper helper = CXEDbHelper.getInstance(context);
        // Returns null when the id has no row or the query fails.
        sql = "select * from cxe_project" +
                " where id=" + id + ";";
        try {
            cursor = helper.Query(sql);
            if (cursor.getCount() > 0) {
                CXEProjectModel project = null;
                // If several rows came back, the model would hold the last one.
                while (cursor.moveToNext()) {
                    project = new CXEProjectModel();
                    project.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    project.setName(cursor.getString(cursor.getColumnIndex("name")));
                    project.setModifyDate(cursor.getString(cursor.getColumnIndex("modify_date")));
                    project.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    project.setImg(cursor.getString(cursor.getColumnIndex("img")));
                    project.setDataFile(cursor.getString(cursor.getColumnIndex("data_file")));
                    project.setDuration(cursor.getDouble(cursor.getColumnIndex("duration")));
                    // Only these columns are copied, so first path and screen type stay at their
                    // defaults; callers in this class read only the data file and the image.
                    project.setSaved(cursor.getInt(cursor.getColumnIndex("saved")));
                }
                cursor.close();
                return project;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;

    }

    /**
     * Creates a project row with a generated name, the current time as both creation and modify
     * date, and saved set to 0, then returns the new id or -1. On failure a toast is shown, but
     * the projectNum counter is still increased and the com.ixnevex.editor.insert broadcast is
     * still sent, carrying a model whose id is -1.
     */
    public static int addProject(final Context context, String dataFile, String uuid, String img, double duration, int screenType) {
        int projectNum = (Integer) CXESharedPreferencesUtils.getParam(context, "projectNum", 0);
        CXEProjectModel entity = new CXEProjectModel();
        String name = getProjectName(context);
        entity.setName(name);
        entity.setDataFile(dataFile);
        entity.setUuid(uuid);
        entity.setImg(img);
        entity.setScreenType(screenType);
        entity.setDuration(duration);
        // Dates are epoch milliseconds as decimal text; the adapter parses modify_date back with
        // Long.parseLong.
        entity.setModifyDate(System.currentTimeMillis() + "");
        entity.setCreteDate(System.currentTimeMillis() + "");
        entity.setSaved(0);
        int id = insertProject(context, entity);
        if (id == -1) {
            CXEToastutils.showShort(context, context.getString(R.string.add_project_fail));
        }
        entity.setId(id);
        projectNum++;
        CXESharedPreferencesUtils.setParam(context, "projectNum", projectNum);
        Intent intent = new Intent();
        intent.setAction("com.ixnevex.editor.insert");
        // The model travels in the intent as a Serializable extra.
        intent.putExtra("model",entity);
        context.sendBroadcast(intent);
        return id;
    }

    /**
     * Returns the project string followed by the lowest free number from 1 to 999, at one query
     * per try; with suffixes 1 and 2 taken it returns suffix 3. If all 999 are taken it returns
     * the suffix-999 name even though that name already exists.
     */
    private static String getProjectName(Context context) {
        String name = context.getString(R.string.project);
        for (int i = 1; i < 1000; i++) {
            name = context.getString(R.string.project) + i;
            boolean isThis = existThisName(context, name);
            if (!isThis) {
                return name;
            }
        }
        return name;
    }

    /**
     * 双写单引号，使值能放进 SQL 字符串字面量
     */
    private static String escapeSql(String value) {
        // String.valueOf turns null into the text null, and a value such as it's becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 将数值字符串转换为 SQL 数值字面量
     */
    private static String numericSql(String value) {
        // A null duration is written as SQL NULL.
        if (value == null) {
            return "null";
        }
        // Parsing and printing again normalizes the text, so " 3 " becomes 3.0; text that is not a
        // number throws NumberFormatException, which the calling update methods catch and report
        // as false.
        return String.valueOf(Double.parseDouble(value.trim()));
    }

    /***
     * 通过 last_insert_rowid() 可以获取到刚刚插入表中的行的自增长主键值。
     * @param context
     * @return
     */
    private static int selectLastInsertId(Context context) {
        CXEDbHelper dBHelper = CXEDbHelper.getInstance(context);
        // This select yields one row per row of cxe_project, each with the same value, so only the
        // first is read; with no rows the id stays 0.
        Cursor cursor = dBHelper.Query("select last_insert_rowid() from cxe_project", null);
        int insertId = 0;
        if (cursor.moveToFirst()) {
            insertId = cursor.getInt(0);
        }
        cursor.close();
        return insertId;
    }
}
