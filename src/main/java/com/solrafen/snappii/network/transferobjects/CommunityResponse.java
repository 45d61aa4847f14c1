/*
 * Represents one community response and parses a list of them from XML. getResponsesFromXml reads
 * id, date and text from each responses/community/response element. For each one it runs a second,
 * position-based query against the same XML to attach its User. id, date and text start as empty
 * strings and user starts as null.
 */
package com.solrafen.snappii.network.transferobjects;

import com.solrafen.snappii.config.controls.XMLWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommunityResponse {

    private User user = null;

    private String id;
    private String date;
    private String text;

    public CommunityResponse() {
        super();
        this.id = "";
        this.date = "";
        this.text = "";
    }

    public static List getResponsesFromXml(String xml) {
        List responseList = new ArrayList();

        Map xmlMap = new HashMap();
        xmlMap.put("id", "id");
        xmlMap.put("date", "date");
        xmlMap.put("text", "text");

        ArrayList list = XMLWrapper.parseXml(xml, "responses/community/response", xmlMap);

        // index counts responses in document order, so the user of the n-th response is fetched
        // with (responses/community/response)[n]/user; the parentheses make n index the whole
        // matched set rather than a position within a parent.
        int index = 0;
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            HashMap map = (HashMap) it.next();
            CommunityResponse response = new CommunityResponse();
            response.setDate((String) map.get("date"));
            // Unlike the question parser, id is stored as the raw string, so a non-numeric id does
            // not fail the parse.
            response.setId((String) map.get("id"));
            response.setText((String) map.get("text"));

            // XPath positions are 1-based
            index++;
            // At least one user element is required per response, since element [0] is taken; any
            // further users are ignored.
            response.setUser(getUsers(index, xml)[0]);
            responseList.add(response);
        }
        return responseList;
    }

    private static User[] getUsers(int index, String xml) {
        Map xmlMap = new HashMap();
        xmlMap.put("id", "id");
        xmlMap.put("email", "email");
        xmlMap.put("name", "name");
        xmlMap.put("locationName", "locationName");

        ArrayList list = XMLWrapper.parseXml(xml,
                "(responses/community/response)[" + index + "]/user", xmlMap);


        Iterator it = list.iterator();
        User users[] = new User[list.size()];
        int userIndex = 0;
        while (it.hasNext()) {
            HashMap items = (HashMap) it.next();
            User user = new User();
            user.setLocationName((String) items.get("locationName"));
            user.setId((String) items.get("id"));
            // email and name must be present because they are trimmed directly, while locationName
            // and id are stored exactly as read.
            user.setEmail(((String) items.get("email")).trim());
            user.setName(((String) items.get("name")).trim());
            users[userIndex] = user;
            userIndex++;
        }

        return users;
    }

    public String getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public User getUser() {
        return user;
    }

    public void setDate(String aDate) {
        this.date = aDate;
    }

    public void setId(String aId) {
        this.id = aId;
    }

    public void setText(String aText) {
        this.text = aText;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
