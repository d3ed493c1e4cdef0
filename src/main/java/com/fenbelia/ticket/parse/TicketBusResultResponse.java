/*
 * Response for a paged list of bus line tickets: parseBody fills results from the lineInfo entry
 * and page from the page entry. The two keys are checked independently, so either field can stay
 * null while the other is set.
 */
package com.fenbelia.ticket.parse;

import android.net.ParseException;

import com.google.gson.reflect.TypeToken;
import com.fenbelia.fresh.entity.PageEntity;
import com.fenbelia.fresh.parse.ResponseMessage;
import com.fenbelia.ticket.entity.BusLineTicketEntity;

import java.util.List;

import org.json.simple.BaseJson;
import org.json.simple.JSONObject;

public class TicketBusResultResponse extends ResponseMessage {
	
	private PageEntity page;
	
	private List<BusLineTicketEntity> results;
	
	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		if(obj.containsKey("lineInfo")){
			// The anonymous TypeToken subclass keeps the generic List<BusLineTicketEntity> type at
			// runtime, so the parser receives the element type; the cast is unchecked.
			setResults((List<BusLineTicketEntity>)BaseJson.parser(new TypeToken<List<BusLineTicketEntity>>(){}, 
					obj.get("lineInfo").toString()));
		}
		if(obj.containsKey("page")){
			setPage((PageEntity)BaseJson.parser(new TypeToken<PageEntity>(){}, 
					obj.get("page").toString()));
		}
	}
	
	public PageEntity getPage() {
		return page;
	}

	public void setPage(PageEntity page) {
		this.page = page;
	}

	public List<BusLineTicketEntity> getResults() {
		return results;
	}

	public void setResults(List<BusLineTicketEntity> results) {
		this.results = results;
	}
}
