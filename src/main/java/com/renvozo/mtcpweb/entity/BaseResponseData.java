package com.renvozo.mtcpweb.entity;

import java.util.List;

/**
 * Answer of the web permission white list: code 100000 on success; data.level 0 checks the page
 * against data.list, 1 allows every page, 2 none.
 */
public class BaseResponseData {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int level;
        private List<String> list;

        public int getLevel() {
            return level;
        }

        public List<String> getList() {
            return list;
        }
    }
}
