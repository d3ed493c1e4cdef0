/*
 * Response for a single bus line ticket: parseBody reads the info entry of the body and stores it
 * as one BusLineTicketEntity in result.
 */
package com.fenbelia.ticket.parse;

import android.net.ParseException;

import com.google.gson.reflect.TypeToken;
import com.fenbelia.fresh.parse.ResponseMessage;
import com.fenbelia.ticket.entity.BusLineTicketEntity;

import org.json.simple.BaseJson;
import org.json.simple.JSONObject;

public class BusLineTicketResponse extends ResponseMessage{

    private BusLineTicketEntity result;
	   
    @Override
    protected void parseBody(JSONObject obj) throws ParseException {
        // Without an info key, result is left unchanged, which is null unless setResult was
        // called; the value is turned back into text and parsed by BaseJson with the TypeToken's
        // type.
        if(obj.containsKey("info")){
     	   setResult( (BusLineTicketEntity)BaseJson.parser(new TypeToken<BusLineTicketEntity>(){}, obj.get("info").toString()));
        }
    }

	public BusLineTicketEntity getResult() {
		return result;
	}

	public void setResult(BusLineTicketEntity result) {
		this.result = result;
	}
}
