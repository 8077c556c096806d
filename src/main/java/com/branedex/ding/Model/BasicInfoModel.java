package com.branedex.ding.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists for the unit registration form (owner/basicinfo). Businesses and cities are
 * filtered by their category and state; the filters return new lists, so callers may change them.
 */
public class BasicInfoModel {
    /**
     * The getters return the lists as held, which may be null. Only the two filters guard against
     * null.
     */
    List<CategoryModel> categories;
    List<TypeModel> types;
    List<StateModel> states;
    List<BusinessesModel> businesses;
    List<CityModel> cities;

    public BasicInfoModel() {
    }

    public List<CategoryModel> getCategories() {
        return categories;
    }

    public List<TypeModel> getTypes() {
        return types;
    }

    public List<StateModel> getStates() {
        return states;
    }

    /**
     * Returns an empty list, never null, when businesses is missing or no entry matches.
     */
    public List<BusinessesModel> getAllBussinesByCat(int categoryId) {
        List<BusinessesModel> result = new ArrayList<>();
        if (businesses != null) {
            for (BusinessesModel business : businesses) {
                if (business.getCategory_id() == categoryId)
                    result.add(business);
            }
        }
        return result;
    }

    /**
     * Returns an empty list, never null, when cities is missing or no entry matches.
     */
    public List<CityModel> getAllCityByState(int stateId) {
        List<CityModel> result = new ArrayList<>();
        if (cities != null) {
            for (CityModel city : cities) {
                if (city.getState_id() == stateId)
                    result.add(city);
            }
        }
        return result;
    }
}
