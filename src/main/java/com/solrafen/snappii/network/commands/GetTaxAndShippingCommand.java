package com.solrafen.snappii.network.commands;

import java.math.BigDecimal;

/**
 * Tax and shipping amounts of an order to a country and state.
 */
public class GetTaxAndShippingCommand extends BaseApiRequest<String> {

    private GetTaxAndShippingCommand(GetTaxAndShippingRequestBuilder builder) {
        super(builder, String.class);
    }

    public static class GetTaxAndShippingRequestBuilder extends RequestBuilder<GetTaxAndShippingRequestBuilder> {

        public GetTaxAndShippingRequestBuilder(String appId) {
            super(null, "getTaxAndShipping");
            put("appDbId", appId);
        }

        public GetTaxAndShippingCommand build() {
            return new GetTaxAndShippingCommand(this);
        }

        public GetTaxAndShippingRequestBuilder setAmount(BigDecimal value) {
            return put("amount", value);
        }

        public GetTaxAndShippingRequestBuilder setCountryName(String value) {
            return put("countryName", value);
        }

        public GetTaxAndShippingRequestBuilder setStateName(String value) {
            return put("stateName", value);
        }
    }
}
