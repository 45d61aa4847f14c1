package com.solrafen.snappii.values;

import java.io.Serializable;

/**
 * A postal address (address input, shipping address of a payment).
 */
public class SAddressInputValue extends SValue {
    private static final long serialVersionUID = 1L;

    private Address address;

    public SAddressInputValue(String controlId) {
        super(controlId);
        setEmpty(true);
    }

    @Override
    public SAddressInputValue clone(String controlId) {
        SAddressInputValue value = (SAddressInputValue) super.clone(controlId);
        value.address = address != null ? new Address(address) : null;
        return value;
    }

    public Address getAddress() {
        return address;
    }

    @Override
    public String getTextValue() {
        return address != null ? address.toString() : "";
    }

    public void setAddress(Address address) {
        this.address = address;
        setEmpty(address == null || address.isEmpty());
    }

    public static class Address implements Serializable {
        private static final long serialVersionUID = 1L;

        private String line1;
        private String line2;
        private String city;
        private String state;
        private String country;
        private String zip;

        public Address() {
        }

        public Address(Address other) {
            line1 = other.line1;
            line2 = other.line2;
            city = other.city;
            state = other.state;
            country = other.country;
            zip = other.zip;
        }

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public String getLine1() {
            return line1;
        }

        public String getLine2() {
            return line2;
        }

        public String getState() {
            return state;
        }

        public String getZip() {
            return zip;
        }

        public boolean isEmpty() {
            return isBlank(line1) && isBlank(line2) && isBlank(city) && isBlank(state) && isBlank(country) && isBlank(zip);
        }

        public Address setCity(String city) {
            this.city = city;
            return this;
        }

        public Address setCountry(String country) {
            this.country = country;
            return this;
        }

        public Address setline1(String line1) {
            this.line1 = line1;
            return this;
        }

        public Address setline2(String line2) {
            this.line2 = line2;
            return this;
        }

        public Address setState(String state) {
            this.state = state;
            return this;
        }

        public Address setZip(String zip) {
            this.zip = zip;
            return this;
        }

        /**
         * "line1, line2, city, state zip, country", leaving out blank parts.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            String stateZip = (isBlank(state) ? "" : state.trim()) + (isBlank(state) || isBlank(zip) ? "" : " ") + (isBlank(zip) ? "" : zip.trim());
            for (String part : new String[]{line1, line2, city, stateZip, country}) {
                if (!isBlank(part)) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(part.trim());
                }
            }
            return sb.toString();
        }

        private static boolean isBlank(String s) {
            return s == null || s.trim().isEmpty();
        }
    }
}
