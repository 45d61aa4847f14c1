package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * A business of a nearby or search tab: its name, description, logo, web site, addresses, phones
 * and emails, read from the server's list (&lt;businesses&gt;&lt;business&gt;...) or from Google
 * places (by its reference).
 */
public class Business {

    public static class Phone {
        private final String number;
        private final String type;

        public Phone(String number, String type) {
            this.number = number;
            this.type = type;
        }

        public String getNumber() {
            return number;
        }

        public String getType() {
            return type;
        }
    }

    public static class Email {
        private final String email;

        public Email(String email) {
            this.email = email;
        }

        public String getEmail() {
            return email;
        }
    }

    /**
     * A page of the server's business list.
     */
    public static class BusinessList {
        private final int total;
        private final List<Business> businesses;

        public BusinessList(int total, List<Business> businesses) {
            this.total = total;
            this.businesses = businesses;
        }

        public int getTotal() {
            return total;
        }

        public List<Business> getBisnesses() {
            return businesses;
        }
    }

    private String id = "";
    private String name = "";
    private String description = "";
    private String logo = "";
    private String url = "";
    private String googleReference;
    private List<Address> addresses = new ArrayList<>();
    private List<Phone> phones = new ArrayList<>();
    private List<Email> emails = new ArrayList<>();

    public static BusinessList getBusinessesFromXml(String xml) {
        String[] tags = {"id", "name", "address", "phone", "email", "website", "latitude", "longitude", "imageUrl", "description"};
        Map tagMap = new HashMap();
        for (String tag : tags) {
            tagMap.put(tag, tag);
        }
        Map totalMap = new HashMap();
        totalMap.put("total", "total");
        List<Business> businesses = new ArrayList<>();
        for (Object itemObject : XMLWrapper.parseXml(xml, "/businesses/business", tagMap)) {
            Map item = (Map) itemObject;
            Business business = new Business();
            business.id = (String) item.get("id");
            business.name = (String) item.get("name");
            business.description = (String) item.get("description");
            business.logo = (String) item.get("imageUrl");
            business.url = (String) item.get("website");
            business.addresses.add(new Address((String) item.get("address"),
                    NumberUtils.toDouble((String) item.get("latitude")), NumberUtils.toDouble((String) item.get("longitude"))));
            if (StringUtils.isNotBlank((String) item.get("phone"))) {
                business.phones.add(new Phone((String) item.get("phone"), ""));
            }
            if (StringUtils.isNotBlank((String) item.get("email"))) {
                business.emails.add(new Email((String) item.get("email")));
            }
            businesses.add(business);
        }
        List totals = XMLWrapper.parseXml(xml, "/businesses", totalMap);
        int total = totals.isEmpty() ? businesses.size() : NumberUtils.toInt((String) ((Map) totals.get(0)).get("total"), businesses.size());
        return new BusinessList(total, businesses);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }

    public String getUrl() {
        return url;
    }

    public String getGoogleReference() {
        return googleReference;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public List<Phone> getPhones() {
        return phones;
    }

    public List<Email> getEmails() {
        return emails;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGoogleReference(String googleReference) {
        this.googleReference = googleReference;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The business as JSON, as the favorites keep it.
     */
    public String getJson() {
        return new Gson().toJson(this);
    }
}
