/*
 * Turns an XML document of community questions into CommunityQuestion objects plus a total count.
 * fromXml drives the parse, and getQuestionsFromXml reads each question's scalar fields through
 * XMLWrapper. For every question it then queries the same XML string again by position to build
 * that question's User. The XML is therefore read once for the list and once more for each
 * question.
 */
package com.solrafen.snappii.network.transferobjects;

import com.solrafen.snappii.config.controls.XMLWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommunityQuestionsResult {

    private List communityQuestions;

    private int total = 0;

    public static CommunityQuestionsResult fromXml(String xml) {
        CommunityQuestionsResult result = new CommunityQuestionsResult();

        // A one-element array acts as an out-parameter, so parseXml can return the value at
        // questions/total alongside the list; if nothing is written to it, total stays 0.
        int total[] = new int[1];
        result.setQuestions(getQuestionsFromXml(xml, total));
        result.setTotal(total[0]);
        return result;
    }

    private static List getQuestionsFromXml(String xml, int total[]) {

        List questionsList = new ArrayList();

        // Keys and values are identical, so each map in the parsed list is keyed by the XML child
        // element names.
        Map xmlMap = new HashMap<>();
        xmlMap.put("id", "id");
        xmlMap.put("date", "date");
        xmlMap.put("text", "text");
        xmlMap.put("responseTotal", "responseTotal");
        xmlMap.put("user", "user");

        ArrayList list = XMLWrapper.parseXml(xml,
                "questions/question", xmlMap,
                "questions/total", total);

        int index = 0;
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            HashMap map = (HashMap) it.next();
            CommunityQuestion question = new CommunityQuestion();

            question.setDate((String) map.get("date"));
            // id and responseTotal must be numeric strings; a missing or non-numeric value makes
            // Integer.parseInt throw and aborts the whole parse.
            question.setId(Integer.parseInt((String) map.get("id")));
            question.setResponseTotal(Integer.parseInt((String) map.get("responseTotal")));
            question.setText((String) map.get("text"));

            // XPath positions are 1-based
            index++;
            // Each question needs at least one user element, because only element [0] is taken;
            // for the second question the query becomes (questions/question)[2]/user.
            question.setUser(getUsers(index, xml)[0]);
            questionsList.add(question);
        }
        return questionsList;
    }

    private static User[] getUsers(int index, String xml) {
        Map xmlMap = new HashMap();
        xmlMap.put("id", "id");
        xmlMap.put("email", "email");
        xmlMap.put("name", "name");
        xmlMap.put("locationName", "locationName");

        ArrayList list = XMLWrapper.parseXml(xml,
                "(questions/question)[" + index + "]/user",
                xmlMap);

        Iterator it = list.iterator();
        // The array is sized from the parsed list, and email and name must be present because they
        // are trimmed without a null check.
        User users[] = new User[list.size()];
        int userIndex = 0;
        while (it.hasNext()) {
            HashMap items = (HashMap) it.next();
            User user = new User();
            user.setLocationName((String) items.get("locationName"));
            user.setId((String) items.get("id"));
            user.setEmail(((String) items.get("email")).trim());
            user.setName(((String) items.get("name")).trim());
            users[userIndex] = user;
            userIndex++;
        }

        return users;
    }

    private void setQuestions(List questions) {
        this.communityQuestions = questions;
    }

    private void setTotal(int total) {
        this.total = total;
    }

    public List getQuestions() {
        return communityQuestions;
    }

    public int getTotal() {
        return total;
    }
}
