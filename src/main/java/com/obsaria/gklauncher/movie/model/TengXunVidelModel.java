/*
 * Serializable tree mirroring a nested search reply. result holds the status code, cost time,
 * message and ret, while data holds the search groups. Reaching a cover id means walking
 * data.search_data.vecGroupData[i].group_data[j].action.actionArgs.cover_id.strVal, and any link
 * on that path may be null.
 */
package com.obsaria.gklauncher.movie.model;

import java.io.Serializable;
import java.util.List;

public class TengXunVidelModel  implements Serializable {

    public Data data;
    public Result result;

    public static class Data implements Serializable{
        public SearchData search_data;
    }

    public static class Result implements Serializable{
        public int code;
        public int costtime;
        public String msg;
        public int ret;
    }


    public static class SearchData  implements Serializable{
        public List<VecGroupData> vecGroupData;

        public static class VecGroupData  implements Serializable{
            public List<GroupData> group_data;
        }

        public static class GroupData  implements Serializable{
            public Action action;
        }

        public static class Action  implements Serializable{
            public ActionArgs actionArgs;
        }

        public static class ActionArgs  implements Serializable{
            public CoverId cover_id;
        }
        /**
         * The cover id is wrapped in an object, so the string sits in strVal rather than directly
         * on ActionArgs.
         */
        public static class CoverId implements Serializable{
            public String strVal;
        }
    }

}
