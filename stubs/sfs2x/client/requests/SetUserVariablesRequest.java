/*
 * Stand-in for the SmartFox 2X client API: set variables of the own user.
 */
package sfs2x.client.requests;

import java.util.List;

import sfs2x.client.entities.variables.UserVariable;

public class SetUserVariablesRequest extends BaseRequest {

    public final List<UserVariable> variables;

    public SetUserVariablesRequest(List<UserVariable> variables) {
        this.variables = variables;
    }
}
