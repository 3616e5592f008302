/*
 * Product catalogue helpers over ComponentDefinition, ComponentType and AccountProductMapping:
 * finding a product id, listing the products sold to an account, creating products with their
 * type, and recording a sale. New ids come from ResourcesUtil.addRow, so a product type is found
 * or created before the product row that refers to it.
 */
package com.adventnet.servicedesk.product.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.setup.form.AssociateCustProductForm;
import com.adventnet.servicedesk.setup.form.SetUpCommonForm;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SCPProductUtil {
	private static SCPProductUtil instance = new SCPProductUtil();

	public static SCPProductUtil getInstance(){
		return instance;
	}

	public Long getProductID(Long productTypeId, String productName) throws Exception{
		Criteria criteria = new Criteria(Column.getColumn("ComponentDefinition", "COMPONENTNAME"), productName, QueryConstants.EQUAL);
		// A null type lets the name alone decide; when same-named products of different types
		// exist, the first row's id is returned. Unlike the type lookup in addProduct, this name
		// match has no case flag.
		if(productTypeId != null){
			criteria = criteria.and(new Criteria(Column.getColumn("ComponentDefinition", "COMPONENTTYPEID"), productTypeId, QueryConstants.EQUAL));
		}
		// Returns null when no product matches.
		return (Long) DataAccessUtil.getInstance().getValue("ComponentDefinition", criteria, "COMPONENTID");
	}

	/**
	 * COMPONENTID to COMPONENTNAME of the products sold to the account, of that name when one is
	 * given; count products from start, or all when count is 0.
	 */
	public HashMap getProductsAsHash(Long accountId, String productName, int start, int count) throws Exception{
		SelectQuery query = new SelectQueryImpl(Table.getTable("AccountProductMapping"));
		// The inner join keeps only mappings whose COMPONENTID has a ComponentDefinition row.
		query.addJoin(new Join("AccountProductMapping", "ComponentDefinition", new String[]{"COMPONENTID"}, new String[]{"COMPONENTID"}, Join.INNER_JOIN));
		query.addSelectColumn(Column.getColumn("ComponentDefinition", "*"));
		Criteria criteria = new Criteria(Column.getColumn("AccountProductMapping", "ACCOUNTID"), accountId, QueryConstants.EQUAL);
		if(productName != null){
			criteria = criteria.and(new Criteria(Column.getColumn("ComponentDefinition", "COMPONENTNAME"), productName, QueryConstants.EQUAL));
		}
		query.setCriteria(criteria);
		// getMap keeps row order and one entry per COMPONENTID, so a product sold twice to the
		// account appears once.
		HashMap products = DataAccessUtil.getInstance().getMap(DataAccessUtil.getInstance().get(query), "ComponentDefinition", "COMPONENTID", "COMPONENTNAME");
		if(count > 0){
			List ids = new ArrayList(products.keySet());
			// Paging follows the map's key order. Start 2, count 3 over 6 products gives
			// subList(2, 5) and keeps positions 2 to 4. Start 10 gives subList(6, 6), which
			// empties the map. A negative start makes subList throw. retainAll on the key set
			// removes the dropped entries from the map itself.
			products.keySet().retainAll(ids.subList(Math.min(start, ids.size()), Math.min(start + count, ids.size())));
		}
		return products;
	}

	/**
	 * Creates the product of that name, with the product type named by the form (found, or created
	 * with the form's description), and returns the product's id.
	 */
	public Long addProduct(SetUpCommonForm productTypeForm, String productName) throws Exception{
		// The type name matches ignoring case, so an existing type is reused even if the form
		// spells it in other case, and its description is left as it was.
		Long productTypeId = (Long) DataAccessUtil.getInstance().getValue("ComponentType", new Criteria(Column.getColumn("ComponentType", "COMPONENTTYPENAME"), productTypeForm.getName(), QueryConstants.EQUAL, false), "COMPONENTTYPEID");
		if(productTypeId == null){
			Row productType = new Row("ComponentType");
			productType.set("COMPONENTTYPENAME", productTypeForm.getName());
			productType.set("DESCRIPTION", productTypeForm.getDescription());
			// The new type id is one above the highest COMPONENTTYPEID.
			productTypeId = ResourcesUtil.getInstance().addRow(productType, "COMPONENTTYPEID");
		}
		Row product = new Row("ComponentDefinition");
		product.set("COMPONENTNAME", productName);
		product.set("COMPONENTTYPEID", productTypeId);
		// Each call adds a new product row, even when a product of that name already exists.
		product.set("ISDELETED", false);
		return ResourcesUtil.getInstance().addRow(product, "COMPONENTID");
	}

	public void saveCustomerProductDetails(AssociateCustProductForm form) throws Exception{
		Row sale = new Row("AccountProductMapping");
		// Long.valueOf throws NumberFormatException if either id is null or not a decimal number,
		// before anything is written.
		sale.set("ACCOUNTID", Long.valueOf(form.getCustId()));
		sale.set("COMPONENTID", Long.valueOf(form.getProdId()));
		sale.set("COMMENTS", form.getComments());
		// Written without a generated id: the row holds only the account, the product and the
		// comments.
		ResourcesUtil.getInstance().addRow(sale);
	}
}
